// Stand-in for the old AdMob SDK's ad request, an ad service that is not served here.
package com.google.ads;

/**
 * Empty here, unlike the SDK class, which holds targeting and test-device settings.
 */
public class AdRequest {
}
