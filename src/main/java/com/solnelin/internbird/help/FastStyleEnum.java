/*
 * Four states in declared order, with ordinals from 0 to 3.
 */
package com.solnelin.internbird.help;

public enum FastStyleEnum {

    //等待回复，接受，拒绝，已过期
    FAST_WAIT, FAST_ACCEPT, FAST_REFUSE, FAST_EXPIRE
}
