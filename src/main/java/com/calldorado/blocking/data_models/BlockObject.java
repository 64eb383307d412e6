/*
 * Mutable holder for an id, a name, an integer type and a number, each with a getter and setter; a
 * no-argument instance starts with type 0 and a null id, name and number.
 */
package com.calldorado.blocking.data_models;

public class BlockObject {
    private String name;
    private int type = 0;
    private String id;
    private String number = null;

    public BlockObject() {

    }
    /**
     * Sets every field at once; passing null for number gives the same state as the default.
     */
    public BlockObject(String id, String name, int type, String number) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
