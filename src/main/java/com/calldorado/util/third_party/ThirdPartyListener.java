package com.calldorado.util.third_party;

/**
 * Told how the cleanup of the third-party libraries' data ended.
 */
public interface ThirdPartyListener {
    void onAllDone();

    void onAllFail();
}
