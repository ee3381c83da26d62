package com.quasavex.licensing;

/**
 * Outcome of a license check or activation.
 */
public enum LicenseStatusCode {
    /** The license was checked and is valid. */
    LicenseStatus_LicenseValid,
    /** A license key was accepted and activated. */
    LicenseStatus_LicenseActivated,
    /** The license is genuine but past its expiry date. */
    LicenseStatus_LicenseExpired,
    /** The license is missing, malformed or rejected. */
    LicenseStatus_LicenseInvalid
}
