/*
 * A list of AdInfo whose toString prints the size and then one line per ad; for two ads a and b it
 * gives "CustomReporingList size = 2 {", "-  a", "-  b", each ending in a newline, then "}".
 */
package com.calldorado.network.db;

import androidx.annotation.NonNull;

import app.core.AdInfo;

import java.util.ArrayList;

public class CustomReportingAdsList extends ArrayList<AdInfo> {
    @NonNull
    @Override
    public String toString() {
        StringBuilder tempString = new StringBuilder();
        for (AdInfo adInfo : this) {
            tempString.append("-  " + adInfo.toString()).append("\n");
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("CustomReporingList size = ").append(size()).append(" {\n").append(tempString);
        sb.append('}');
        return sb.toString();
    }


}
