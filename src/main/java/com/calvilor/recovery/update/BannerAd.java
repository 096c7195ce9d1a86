/*
 * Holds one banner entry loaded by WelcomeAdManager: its url, size string and downloaded flag,
 * plus the manager that built it.
 */
package com.calvilor.recovery.update;

public final class BannerAd {
    final WelcomeAdManager owner;
    public String url;
    
    public String size;
    
    public boolean downloaded;
    
    public BannerAd(WelcomeAdManager _owner, String _url, String _size, boolean _downloaded) {
        this.owner = _owner;
        this.url = _url;
        this.size = _size;
        this.downloaded = _downloaded;
    }
}
