package com.zenvidor.hongyan.android.common.span;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The link marks LinkUtils looks for in message text. Each action link is written as a four
 * character opening mark, the shown text and a closing "]" (e.g. "[opa" + text + "]"), which is
 * why LinkUtils drops four characters in front and one behind; i matches plain web addresses.
 */
public class c_2 {
    public static final Pattern a = Pattern.compile("\\[opa[^\\]]*\\]");
    public static final Pattern b = Pattern.compile("\\[opb[^\\]]*\\]");
    public static final Pattern c = Pattern.compile("\\[opc[^\\]]*\\]");
    public static final Pattern d = Pattern.compile("\\[opd[^\\]]*\\]");
    public static final Pattern e = Pattern.compile("\\[pba[^\\]]*\\]");
    public static final Pattern f = Pattern.compile("\\[pbb[^\\]]*\\]");
    public static final Pattern g = Pattern.compile("\\[pbc[^\\]]*\\]");
    public static final Pattern h = Pattern.compile("\\[pbd[^\\]]*\\]");
    public static final Pattern i = Patterns.WEB_URL;
}
