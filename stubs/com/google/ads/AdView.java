// Stand-in for the old AdMob SDK's banner view, an ad service that is not served here. It is a
// plain empty View: loadAd fetches and shows nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    /**
     * adSize and adUnitId are ignored here, while the SDK view uses them to size the banner and
     * request ads for that unit.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
