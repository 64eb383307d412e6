package com.calldorado.search.manual_search;

/**
 * Progress of a manual search started with Calldorado.search or from the search field of the WIC
 * and after-call screen.
 */
public interface CDOSearchProcessListener {
    void onSearchSent();

    void onSearchSuccess(boolean matchFound);

    void onSearchFailed(String error);

    void onTextChanged(String text);
}
