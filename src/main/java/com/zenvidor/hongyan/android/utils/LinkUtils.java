/*
 * Turns plain text into a SpannableStringBuilder whose matched links become clickable MyURLSpan
 * ranges, and keeps recent results in a cache. Linkify first marks matches of each LinkPatterns
 * rule with its own scheme prefix. The marked spans are then sorted by start and copied into a new
 * builder. Text between links is appended unchanged, and each link's visible text is reshaped
 * according to its scheme.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.Comparator;

import com.zenvidor.hongyan.android.common.span.LinkPatterns;
import com.zenvidor.hongyan.android.common.span.MyURLSpan;

/**
 * 内容链接化工具类
 */
public class LinkUtils {
	/**
	 * Results are cached by the string's hashCode, up to CACHE_SIZE texts; a full cache is emptied
	 * before the next text is added. The cached builder itself is returned, so callers share one
	 * instance. Its links hold the application context, not the caller's activity.
	 */
	private static final int CACHE_SIZE = 100;
	/**
	 * A hashCode key alone can confuse two strings that share a hash, so srcCache keeps the source
	 * text and a cached result is used only when the text matches exactly.
	 */
	private static SparseArray<SpannableStringBuilder> spanCache = new SparseArray<SpannableStringBuilder>();
	private static SparseArray<String> srcCache = new SparseArray<String>();

	/**
	 * Returns null for null input; when a different string collides on the hash, its new result
	 * replaces the old entry under that key.
	 */
	public static SpannableStringBuilder linkifyText(final Context context, String str) {
		Log.i("LinkUtils", "str is:" + str);
		if (str == null) {
			return null;
		}
		int hashCode = str.hashCode();
		SpannableStringBuilder ssb = spanCache.get(hashCode);
		// return from cache
		if (ssb != null && str.equals(srcCache.get(hashCode))) {
			return ssb;
		}

		// Each Linkify pass adds URLSpans whose URL is the given scheme plus the matched text, so
		// the scheme later tells which rule matched; span offsets line up with str, which is why
		// substrings are taken from str below.
		final SpannableString spanText = SpannableString.valueOf(str);
		// add span rule
		Linkify.addLinks(spanText, LinkPatterns.OPA, "cn.mmh.msxa.opa://");
		Linkify.addLinks(spanText, LinkPatterns.OPB, "cn.mmh.msxa.opb://");
		Linkify.addLinks(spanText, LinkPatterns.OPC, "cn.mmh.msxa.opc://");
		Linkify.addLinks(spanText, LinkPatterns.OPD, "cn.mmh.msxa.opd://");
		Linkify.addLinks(spanText, LinkPatterns.PBA, "cn.mmh.msxa.pba://");
		Linkify.addLinks(spanText, LinkPatterns.PBB, "cn.mmh.msxa.pbb://");
		Linkify.addLinks(spanText, LinkPatterns.PBC, "cn.mmh.msxa.pbc://");
		Linkify.addLinks(spanText, LinkPatterns.PBD, "cn.mmh.msxa.pbd://");
		Linkify.addLinks(spanText, LinkPatterns.WEB_URL, "cn.mmh.msxa.url://");
		ssb = new SpannableStringBuilder();

		int s = 0;
		int e = 0;
		int last = 0;
		URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
		// getSpans does not promise start order, and the loop copies the gaps between spans from
		// left to right, so the spans are sorted by start first.
		Arrays.sort(spans, new Comparator<URLSpan>() {
			@Override
			public int compare(URLSpan a, URLSpan b) {
				return spanText.getSpanStart(a) - spanText.getSpanStart(b);
			}
		});
		for (URLSpan urlSpan : spans) {
			MyURLSpan span = new MyURLSpan(context.getApplicationContext(), urlSpan.getURL());
			s = spanText.getSpanStart(urlSpan);
			e = spanText.getSpanEnd(urlSpan);
			// Copies the plain text from the previous link's end to this link's start; for the
			// first span, last is 0.
			ssb.append(str.substring(last, s));
			SpannableString linkText;
			// non-url links drop the 4 leading and 1 trailing marker characters
			if (!urlSpan.getURL().startsWith("cn.mmh.msxa.url://")) {
				// For a match at s = 10 and e = 20, the visible text is characters 14 through 18.
				linkText = new SpannableString(str.substring(s + 4, e - 1));
			} else {
				linkText = new SpannableString(str.substring(s, e));
			}

			// The new span covers the whole visible text, and the exclusive flags stop text
			// appended next to it from joining the link.
			linkText.setSpan(span, 0, linkText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(linkText);
			last = e;
		}
		// After the loop, e is the end of the last span, or 0 when there were none, so either the
		// trailing text or the whole string is appended.
		ssb.append(str.substring(e, str.length()));
		if (spanCache.size() >= CACHE_SIZE) {
			spanCache.clear();
			srcCache.clear();
		}
		spanCache.put(hashCode, ssb);
		srcCache.put(hashCode, str);
		return ssb;
	}
}
