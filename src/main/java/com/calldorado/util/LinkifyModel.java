package com.calldorado.util;

/**
 * One link for StringUtil.highLightTextAndAddUrlPattern: the text between two copies of
 * patternToMatch becomes a link to url, and a click dispatches clickEventToDispatch as a stat.
 */
public class LinkifyModel {
    private final String patternToMatch;
    private final String url;
    private final String clickEventToDispatch;

    public LinkifyModel(String patternToMatch, String url, String clickEventToDispatch) {
        this.patternToMatch = patternToMatch;
        this.url = url;
        this.clickEventToDispatch = clickEventToDispatch;
    }

    public String getPatternToMatch() {
        return patternToMatch;
    }

    public String getUrl() {
        return url;
    }

    public String getClickEventToDispatch() {
        return clickEventToDispatch;
    }
}
