/*
 * Holds data in public mutable fields, with no checks or behaviour.
 */
package com.calvilor.recovery.config;

public final class UpdateInfo {
    public int id;
    public String name;
    public int code;
    public String updateInfo;
    public String downloadUrl;
}
