package com.jalralin.internal;

/**
 * One hop of a trace route.
 */
public class TraceHop implements Cloneable {
    public int Hop;
    public String Ip = "";
    public String Host = "";
    public double Rtt;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
