/*
 * Ad manager whose load, request and destroy calls do nothing and whose createAdView throws, so
 * callers must not ask it for a view.
 */
package com.solroria.util;

import android.app.Activity;
import android.view.View;

public final class AdMgrNOP implements AdMgr {
    public void loadAd(final View adView) {
    }

    public void requestAd(final View adView) {
    }

    public void destroyAd(final View adView) {
    }

    public View createAdView(final Activity activity) {
        throw new IllegalStateException("AdMgrNOP does not support getAdView()");
    }
}
