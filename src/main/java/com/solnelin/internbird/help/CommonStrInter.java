/*
 * Callback taking any number of String values, including none.
 */
package com.solnelin.internbird.help;

public interface CommonStrInter {
    public void setStrCallback(String... str);
}
