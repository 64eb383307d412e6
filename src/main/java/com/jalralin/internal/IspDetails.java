package com.jalralin.internal;

/**
 * The provider of a trace route's target.
 */
public class IspDetails {
    public String IspName = "";
    public String AsNumber = "";
}
