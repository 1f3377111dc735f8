// Stand-in for the old ad SDK's listener (that SDK is not served by Maven Central). Only the two
// callbacks AdMgrAdMop implements: onReceiveAd() after an ad was received,
// onFailedToReceiveAd(ErrorCode) after a failed request.
package com.google.ads;

public interface AdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(AdRequest.ErrorCode errorCode);
}
