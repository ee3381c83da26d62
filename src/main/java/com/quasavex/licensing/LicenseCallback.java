package com.quasavex.licensing;

/**
 * Receives the result of a license activation started with
 * CortexDecoderLibrary.activateLicense. The activation may finish on a background thread.
 */
public interface LicenseCallback {

    /**
     * Called once the activation has finished.
     *
     * @param statusCode whether the license is valid, expired or invalid
     */
    void onActivationResult(LicenseStatusCode statusCode);
}
