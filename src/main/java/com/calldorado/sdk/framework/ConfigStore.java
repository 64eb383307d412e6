package com.calldorado.sdk.framework;

/**
 * Key-value store of the downloaded config blocks, one JSON text per top-level key.
 */
interface ConfigStore
{
    void put(String topLevelKey, String data);

    String get(String topLevelKey);

    void clear();
}
