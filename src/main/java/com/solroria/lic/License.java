package com.solroria.lic;

/**
 * A licence manager: tells whether this installation is licensed.
 */
public interface License {
    enum LicenseState {
        OK,
        UNKNOWN
    }

    LicenseState getState();
}
