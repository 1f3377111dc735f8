// Stand-in for the old ad SDK's ad view (that SDK is not served by Maven Central). A plain banner of
// the requested size: loadAd shows a house ad for the publisher id and tells the listener, a
// request without publisher id fails with INVALID_REQUEST; destroy() destroys the view.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final String publisherId;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
        this.publisherId = publisherId;
        final float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed)
            return;
        if (publisherId == null || publisherId.length() == 0) {
            if (listener != null)
                listener.onFailedToReceiveAd(AdRequest.ErrorCode.INVALID_REQUEST);
            return;
        }
        setText(request.testDevices.isEmpty() ? "Ad" : "Test ad");
        if (listener != null)
            listener.onReceiveAd();
    }

    /** Destroys the view: it loads no more ads and calls no listener. */
    public void destroy() {
        destroyed = true;
        listener = null;
        setText(null);
    }
}
