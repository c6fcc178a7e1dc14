package com.zenvidor.hongyan.android.common.span;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The link marks LinkUtils looks for in message text. Each action link is written as a four
 * character opening mark, the shown text and a closing "]" (e.g. "[opa" + text + "]"), which is
 * why LinkUtils drops four characters in front and one behind; WEB_URL matches plain web
 * addresses.
 */
public class LinkPatterns {
    public static final Pattern OPA = Pattern.compile("\\[opa[^\\]]*\\]");
    public static final Pattern OPB = Pattern.compile("\\[opb[^\\]]*\\]");
    public static final Pattern OPC = Pattern.compile("\\[opc[^\\]]*\\]");
    public static final Pattern OPD = Pattern.compile("\\[opd[^\\]]*\\]");
    public static final Pattern PBA = Pattern.compile("\\[pba[^\\]]*\\]");
    public static final Pattern PBB = Pattern.compile("\\[pbb[^\\]]*\\]");
    public static final Pattern PBC = Pattern.compile("\\[pbc[^\\]]*\\]");
    public static final Pattern PBD = Pattern.compile("\\[pbd[^\\]]*\\]");
    public static final Pattern WEB_URL = Patterns.WEB_URL;
}
