/*
 * Enumeration of four states, NotReachable, TwoG, ThreeG and Wifi, in that ordinal order.
 */
package com.baidu.a.a;

public enum b {
    NotReachable,
    TwoG,
    ThreeG,
    Wifi
}
