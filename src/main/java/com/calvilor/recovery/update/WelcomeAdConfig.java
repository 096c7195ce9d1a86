/*
 * Holds the welcome background's url, size, downloaded flag and in-use flag. The url and size
 * start null until loadPrefs fills them.
 */
package com.calvilor.recovery.update;

final class WelcomeAdConfig {
    final WelcomeAdManager owner;
    public String url;
    
    public String size;
    
    public Boolean downloaded;
    
    public Boolean inUse;
    
    public WelcomeAdConfig(WelcomeAdManager _owner, Boolean _downloaded, Boolean _use) {
        owner = _owner;
        url = null;
        size = null;
        downloaded = _downloaded;
        inUse = _use;
    }
}
