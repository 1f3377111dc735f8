// Stand-in for the old ad SDK's ad sizes (that SDK is not served by Maven Central): BANNER is the
// phone banner, IAB_LEADERBOARD the banner for large screens, both in dp.
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
