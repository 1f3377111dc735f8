// Stand-in for the old ad SDK's ad sizes (that SDK is not served by Maven Central): b is the phone
// banner, d the banner for large screens, both in dp.
package com.google.ads;

public final class AdSize {
    public static final AdSize b = new AdSize(320, 50);
    public static final AdSize d = new AdSize(728, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
