/*
 * Callback taking one required int, followed by any number of further ints.
 */
package com.solnelin.internbird.help;

public interface IntVarargs {
    void setInt(int zero, int... ints);

}
