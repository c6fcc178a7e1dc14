/*
 * Joins a map of parameters into a query string of the form a=1&b=2. Values are URL-encoded as
 * UTF-8, where a space becomes '+', and keys are appended exactly as given.
 */
package com.renrerel.devkit.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QueryBuilder {

    private static final Map<Character, String> CHAR_ESCAPES = new HashMap<Character, String>();

    static {
        CHAR_ESCAPES.put('+', "%2B");
        CHAR_ESCAPES.put(' ', "%20");
        CHAR_ESCAPES.put('/', "%2F");
        CHAR_ESCAPES.put('?', "%3F");
        CHAR_ESCAPES.put('%', "%25");
        CHAR_ESCAPES.put('#', "%23");
        CHAR_ESCAPES.put('&', "%26");
        CHAR_ESCAPES.put('=', "%3D");
        CHAR_ESCAPES.put('{', "%7B");
        CHAR_ESCAPES.put('}', "%7D");
        CHAR_ESCAPES.put('[', "%5B");
        CHAR_ESCAPES.put(']', "%5D");
    }

    public QueryBuilder() {
    }

    /**
     * Pairs come out in the map's iteration order, and an empty map gives an empty string.
     * Example: a single entry q mapped to "a b" gives q=a+b.
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {

            int i = 0;
            for (Map.Entry<String, String> field : params.entrySet()) {
                String key = field.getKey();
                String value = field.getValue();
                value = URLEncoder.encode(value, "UTF-8");
                // The counter puts '&' before every pair but the first.
                if (i > 0) {
                    query.append("&");
                }
                query.append(key).append("=").append(value);
                i++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query.toString();
    }
}
