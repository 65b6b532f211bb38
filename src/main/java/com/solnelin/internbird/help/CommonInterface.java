/*
 * Callback with a single method, setFirst, that takes no arguments.
 */
package com.solnelin.internbird.help;

public interface CommonInterface {
    void setFirst();
}
