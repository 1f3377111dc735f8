/*
 * Runs under Robolectric and checks what static AppConfig and App calls return with no setup. Both
 * tests read the same shared configuration, so their assertions must hold together for one build.
 */
package com.solroria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solroria.lic.License;
import com.solroria.util.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppConfig as the built free app reads it: cfg.properties from the resource apk.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Test
    public void freeBuildShowsAdsAndProLinksAndNoProFeatures() {
        assertTrue(App.getAppName().endsWith("Free"));
        assertFalse(AppConfig.isPro());
        assertTrue(AppConfig.isAdsEnabled());
        assertTrue(AppConfig.shouldShowProLinks());
        assertEquals("", AppConfig.getLicSuffix());
        // The test runs no license check first, so the free build's license manager is expected to
        // stay UNKNOWN.
        assertEquals(License.LicenseState.UNKNOWN, AppConfig.getLicMgr(App.context).getState());
    }

    @Test
    public void configComesFromTheAssets() {
        assertEquals("com.solroria.taskstodo.sync.AccountSyncModule", AppConfig.getConfig("SyncModules"));
        assertTrue(AppConfig.isAdTest());
        // A key missing from the configuration gives null, not an empty string.
        assertEquals(null, AppConfig.getConfig("NoSuchKey"));
        assertEquals("Solroria Tasks Pro", AppConfig.getAppLabel());
    }
}
