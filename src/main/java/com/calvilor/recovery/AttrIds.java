/*
 * Exposes two static int id arrays: nine entries in styleableAttrs, one in defaultAttr.
 */
package com.calvilor.recovery;

public final class AttrIds {
    public static final int[] styleableAttrs = new int[] {0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009};
    public static final int[] defaultAttr = new int[] {0x7f010000};
}
