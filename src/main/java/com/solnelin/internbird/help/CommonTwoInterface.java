/*
 * Adds two callbacks without arguments to those of DialogCollect.CollectCallback.
 */
package com.solnelin.internbird.help;

import com.solnelin.internbird.widget.DialogCollect;

public interface CommonTwoInterface extends DialogCollect.CollectCallback {
    void setFirst();

    void setSecond();
}
