package com.calldorado.util.history;

import java.util.ArrayList;

/**
 * The stored history entries (HistoryUtil), oldest first, one text line each.
 */
public class HistoryList extends ArrayList<String> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String entry : this) {
            sb.append(entry).append("\n");
        }
        return "size = " + size() + "\n" + sb;
    }
}
