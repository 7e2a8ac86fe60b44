/*
 * Counts hashtags by running one regex over the text.
 */
package com.galsalio.sdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hashtag helpers.
 */
public class HashTagUtil {

    /**
     * A tag is "#" followed by one or more characters other than whitespace, "#" or comma. So
     * "#a#b, #c" counts 3 and a lone "#" counts 0.
     */
    private static final Pattern HASHTAG = Pattern.compile("#[^\\s#,]+");

    /** The number of hashtags ("#word") in the text; 0 for null. */
    public static int getNumHashTags(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }
}
