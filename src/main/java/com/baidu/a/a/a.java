/*
 * Plain data holder with two public, mutable String fields and no methods.
 */
package com.baidu.a.a;

public final class a {
    public String a;
    public String b;
}
