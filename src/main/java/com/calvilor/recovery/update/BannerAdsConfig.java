/*
 * Keeps the loaded banners with their stored count and enabled flag; a new instance starts empty,
 * with count zero and disabled.
 */
package com.calvilor.recovery.update;

import java.util.ArrayList;

final class BannerAdsConfig {
    final WelcomeAdManager owner;
    ArrayList banners;
    
    int count;
    
    boolean enabled;
    
    public BannerAdsConfig(WelcomeAdManager _owner) {
        owner = _owner;
        banners = new ArrayList();
        count = 0;
        enabled = false;
    }
}
