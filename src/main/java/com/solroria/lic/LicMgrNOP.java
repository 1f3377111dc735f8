package com.solroria.lic;

import android.content.Context;

/**
 * The licence manager of builds without licence checking: it never reports a licence as OK.
 */
public class LicMgrNOP implements License {
    public LicMgrNOP() {
    }

    public LicMgrNOP(final Context context) {
    }

    @Override
    public LicenseState getState() {
        return LicenseState.UNKNOWN;
    }
}
