// Stand-in for the old ad SDK's ad request (that SDK is not served by Maven Central): collects the
// test device ids that AdMgrAdMop adds; b_4 is the id that stands for the emulator.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final String b_4 = "TEST_EMULATOR";

    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    final Set<String> testDevices = new LinkedHashSet<String>();

    /** Adds a test device id. */
    public AdRequest a(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
