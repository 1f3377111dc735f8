/*
 * Contract for creating, loading, requesting and destroying a banner ad view.
 */
package com.solroria.util;

import android.app.Activity;
import android.view.View;

public interface AdMgr {
    void loadAd(View adView);

    void requestAd(View adView);

    void destroyAd(View adView);

    View createAdView(Activity activity);
}
