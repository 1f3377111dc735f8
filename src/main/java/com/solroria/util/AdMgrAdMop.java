/*
 * Shows banner ads through the Google Mobile Ads AdView. createAdView builds a view sized for the
 * screen and attaches a listener that retries failed loads; loadAd and requestAd send an ad
 * request, and destroyAd releases the view. Views of any other type are ignored by all three.
 */
package com.solroria.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMgrAdMop implements AdMgr {
    public void loadAd(final View adView) {
        requestAd(adView);
    }

    public void requestAd(final View adView) {
        if (adView instanceof AdView) {
            final AdRequest adRequest = new AdRequest();
            // AdTest defaults to true when the config omits it, so requests then register the
            // emulator and the listed devices as test devices.
            if (AppConfig.isAdTest()) {
                adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
                adRequest.addTestDevice("CF8C827FFFAAC928334E9FE45C3DEAE5");
                adRequest.addTestDevice("A0FA0AAC2F55859A565B4E3DD42291E0");
                adRequest.addTestDevice("9337BFF7502106E413F0C49DBDA6FFA6");
                adRequest.addTestDevice("1FB9CA5DEBA54F6F9683A2120A1A1305");
            }
            ((AdView) adView).loadAd(adRequest);
        }
    }

    public void destroyAd(final View adView) {
        if (adView instanceof AdView) {
            ((AdView) adView).destroy();
        }
    }

    public View createAdView(final Activity activity) {
        // Large screens get the leaderboard size, others the standard banner; the publisher id
        // comes from the AdMobPublisherId config key.
        final AdSize adSize = DisplayUtils.isLargeScreenSize(activity) ? AdSize.IAB_LEADERBOARD : AdSize.BANNER;
        final AdView adView = new AdView(activity, adSize, AppConfig.getConfig("AdMobPublisherId"));
        adView.setAdListener(new AdListener() {
            // The handler binds to the looper of the thread calling createAdView, so retries run
            // there; failureCount is kept per ad view.
            private final Handler handler = new Handler();
            long failureCount = 0L;

            public void onReceiveAd() {
                failureCount = 0L;
            }

            public void onFailedToReceiveAd(final AdRequest.ErrorCode adError) {
                switch (adError) {
                    case NO_FILL:
                    case INTERNAL_ERROR:
                    case INVALID_REQUEST:
                    case NETWORK_ERROR:
                        // retry a limited number of times
                        if (failureCount < 2) {
                            ++failureCount;

                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (adView.isShown()) {
                                        requestAd(adView);
                                    }
                                }
                            }, 5000);
                        }
                        break;
                }
            }
        });
        return adView;
    }
}
