/*
 * Immutable config holding one referrer string, built only through ConfigBuilder, which starts
 * from the default referrer so build() without referrer(...) yields that default; referrer(...)
 * returns the builder for chaining.
 */
package com.calldorado.sdk.framework;

public class SDKConfig {

    private static final String DEFAULT_REFERRER = "thecrowd";
    private final String referrer;

    private SDKConfig(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }


    public static class ConfigBuilder {
        private String nestedReferrer = DEFAULT_REFERRER;

        public ConfigBuilder referrer(String referrer) {
            this.nestedReferrer = referrer;
            return this;
        }

        public SDKConfig build() {
            return new SDKConfig(nestedReferrer);
        }
    }

}
