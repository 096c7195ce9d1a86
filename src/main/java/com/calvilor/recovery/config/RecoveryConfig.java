/*
 * Holds data in public fields only; fields not set stay zero or null, the array included.
 */
package com.calvilor.recovery.config;

public final class RecoveryConfig {
    public int id;
    public String version;
    public int iteration;
    public String brief;
    public String updateInfo;
    public String[] recoveryPicUrls;
}
