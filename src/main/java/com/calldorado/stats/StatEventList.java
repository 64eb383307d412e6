/*
 * An ArrayList of event strings whose add just delegates to ArrayList.
 */
package com.calldorado.stats;

import java.util.ArrayList;

public class StatEventList extends ArrayList<String> {
    @Override
    public boolean add(String event) {
        return super.add(event);
    }
}
