// Stand-in for the old ad SDK's ad request (that SDK is not served by Maven Central): collects the
// test device ids that AdMgrAdMop adds; TEST_EMULATOR is the id that stands for the emulator.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    final Set<String> testDevices = new LinkedHashSet<String>();

    /** Adds a test device id. */
    public AdRequest addTestDevice(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
