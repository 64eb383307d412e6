package com.jalralin.internal;

/**
 * Base of every stored result: the configuration/service version it was made with and the id of
 * the installation that made it.
 */
public class ResultBase implements Cloneable {
    public String Version;
    public String GUID;

    public ResultBase(String serviceVersion, String id) {
        this.Version = serviceVersion;
        this.GUID = id;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
