/*
 * Formats millisecond durations as clock text and measures or cuts strings by a display width in
 * which ASCII counts 1 and other characters count 2. truncateToWidth and ellipsizeToWidth share
 * the same scan and differ only in the appended ellipsis. getByteLength applies a similar 1-or-2
 * weighting to encoded bytes, and getUtf8Length fixes the encoding to UTF-8.
 */
package com.zenvidor.hongyan.android.utils;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.utils.imageCrop.log.ErrorLogger;

import java.io.UnsupportedEncodingException;

public class TextFormatUtils {
    public static String formatDuration(long duration) {
        StringBuilder duratinoStrBuider = new StringBuilder();

        // Hours appear only when at least one full hour is present, while minutes and seconds
        // always take two digits. 3725000 ms gives h=1, minutes 125000/60000=2 and seconds
        // 5000/1000=5, so "1:02:05"; 65000 ms gives "01:05".
        long h = duration / (3600 * 1000);
        if (h > 0) {
            duratinoStrBuider.append(h + ":");
        }

        // Minutes come from what remains after whole hours, so they stay within 0..59.
        long j = duration - h * 3600 * 1000;

        j = j / (60 * 1000);
        if (j < 10) {
            duratinoStrBuider.append("0" + j + ":");
        } else {
            duratinoStrBuider.append(j + ":");
        }

        // Seconds use the remainder modulo one minute, which already leaves out hours and minutes.
        long k = duration % (60 * 1000);
        k = k / 1000;
        if (k < 10) {
            duratinoStrBuider.append("0" + k);
        } else {
            duratinoStrBuider.append("" + k);
        }

        return duratinoStrBuider.toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String truncateToWidth(String input, int maxWidth) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        int lowerLimit = maxWidth;

        int currentTotalWidth = 0;
        // 当前截断的字符的索引, 默认为0
        int matchedIndex = 0;
        for (int index = 0; index < input.length(); index++) {
            char ch = input.charAt(index);
            // 如果当前字符可以用一个字节表示, 那么wrod的宽度加1. 否则加2
            if (ch < 128) {
                currentTotalWidth = currentTotalWidth + 1;
            } else {
                currentTotalWidth = currentTotalWidth + 2;
            }

            // 判断当前截串的字符是否是合法的长度
            if (lowerLimit + 1 == currentTotalWidth || lowerLimit + 2
                                                        == currentTotalWidth) {
                matchedIndex = index;
                break;
            }
        }

        // 如果当前字符串长度较短 不用截断直接返回
        if (currentTotalWidth <= maxWidth) {
            return input;
        } else {
            return input.substring(0, matchedIndex);
        }
    }

    public static int getByteLength(final String s, String encoding) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        int rtn = 0;
        byte[] bytes = null;

        try {
            bytes = s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding is logged and counts as 0.
            ErrorLogger.log(e.getMessage(), e);
            return rtn;
        }

        int i = 0;

        do {
            // The high four bits of each lead byte decide the step: below 0xb0 counts 1 and moves
            // 1 byte, 0xb0 to 0xdf counts 2 and moves 2, 0xe0 counts 2 and moves 3, and 0xf0
            // counts 2 and moves 4 to 6 by its low bits. In UTF-8, "a中" is 0x61 then three bytes
            // starting 0xe4, giving 1 + 2 = 3.
            short curByte = (short) (bytes[i] & 0x00f0);
            if (curByte < 0x00b0) {
                rtn = rtn + 1;
                i++;
            } else if (curByte >= 0x00b0 && curByte < 0x00c0
                    || (curByte) == 0x00c0 || (curByte) == 0x00d0) {
                rtn = rtn + 2;
                i = i + 2;
            } else if (curByte == 0x00e0) {
                rtn = rtn + 2;
                i = i + 3;
            } else if (curByte == 0x00f0) {
                short msByte = (short) ((short) bytes[i] & 0x000f);
                if (msByte == 0x0000) {
                    rtn = rtn + 2;
                    i = i + 4;
                } else if (msByte > 0x0000 && msByte < 0x000c) {
                    rtn = rtn + 2;
                    i = i + 5;
                } else if (msByte > 0x000b) {
                    rtn = rtn + 2;
                    i = i + 6;
                }
            }
        } while (i <= bytes.length - 1);

        return rtn;

    }

    public static int getUtf8Length(final String s) {
        return getByteLength(s, "utf-8");
    }

    public static String ellipsizeToWidth(String input, int maxWidth) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        int lowerLimit = maxWidth;

        int currentTotalWidth = 0;
        // 当前截断的字符的索引, 默认为0
        int matchedIndex = 0;
        for (int index = 0; index < input.length(); index++) {
            char ch = input.charAt(index);
            // 如果当前字符可以用一个字节表示, 那么wrod的宽度加1. 否则加2
            if (ch < 128) {
                currentTotalWidth = currentTotalWidth + 1;
            } else {
                currentTotalWidth = currentTotalWidth + 2;
            }

            // 判断当前截串的字符是否是合法的长度
            if (lowerLimit + 1 == currentTotalWidth || lowerLimit + 2
                                                        == currentTotalWidth) {
                matchedIndex = index;
                break;
            }
        }

        // 如果当前字符串长度较短 不用截断直接返回
        if (currentTotalWidth <= maxWidth) {
            return input;
        } else {
            // The three dots are added after the cut and are not counted against maxWidth, so
            // "abcd" with maxWidth 3 becomes "abc...".
            return input.substring(0, matchedIndex) + "...";
        }
    }
}
