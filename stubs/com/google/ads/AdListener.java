// Stand-in for the old ad SDK's listener (that SDK is not served by Maven Central). Only the two
// callbacks AdMgrAdMop implements: a() after an ad was received, a(ErrorCode) after a failed request.
package com.google.ads;

public interface AdListener {
    void a();

    void a(AdRequest.ErrorCode errorCode);
}
