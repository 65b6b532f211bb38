/*
 * Callback that reports a single int position.
 */
package com.solnelin.internbird.help;

public interface PosInterface {
    void setPosCallback(int pos);

}
