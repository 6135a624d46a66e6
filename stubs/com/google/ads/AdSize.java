// Stand-in for the old AdMob SDK's banner size, an ad service that is not served here.
package com.google.ads;

public class AdSize {

    /**
     * Carries no size here, unlike the SDK's BANNER, which is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();
}
