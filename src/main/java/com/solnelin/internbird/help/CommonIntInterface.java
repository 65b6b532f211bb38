/*
 * Callback taking any number of int values, including none.
 */
package com.solnelin.internbird.help;

public interface CommonIntInterface {
    public void setCommonCallback(int... com);
}
