package com.jalralin.internal;

import java.util.List;

/**
 * Text helpers for the list-like fields of results.
 */
class ListJoiner {

    /**
     * Null becomes an empty string; other text is trimmed.
     */
    static String format(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Joins the elements' text with the separator; null and empty elements are left out when
     * skipEmpty is set.
     */
    static String join(List<?> items, char separator, boolean skipEmpty) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            String text = item == null ? "" : item.toString();
            if (skipEmpty && text.length() == 0) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(text);
        }
        return joined.toString();
    }
}
