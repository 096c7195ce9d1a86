/*
 * Final class declaring no fields, constructors or methods; only the implicit default constructor
 * exists.
 */
package com.calvilor.recovery;

public final class EmptyHolder {
    
}
