package com.jalralin.internal;

/**
 * The serving cell at one moment (RadioController.getCellInfo); -1 where a value is unknown.
 */
public class CellInfo {
    public String Technology = "";
    public long CellId = -1;
    public int AreaCode = -1;
    public int SignalDbm = -1;
    public int SignalLevel = -1;
}
