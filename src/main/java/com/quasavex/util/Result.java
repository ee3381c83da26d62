package com.quasavex.util;

/**
 * A single barcode decoded from a frame handed to the decoder directly (no-camera mode).
 */
public class Result {

    /**
     * The exact bytes are kept beside the text, because decodeString depends on the decoder's
     * character set.
     */
    private final byte[] dataBytes;
    private final String decodeString;
    private final String symbology;

    /**
     * @param dataBytes    the raw bytes the barcode encodes
     * @param decodeString the bytes as text, in the decoder's character set
     * @param symbology    the display name of the barcode's symbology, for example "QR Code"
     */
    public Result(byte[] dataBytes, String decodeString, String symbology) {
        // Nothing is copied or checked; dataBytes is the caller's own array.
        this.dataBytes = dataBytes;
        this.decodeString = decodeString;
        this.symbology = symbology;
    }


    /**
     * @return the barcode data as text
     */
    public String getDecodeString() {
        return decodeString;
    }

    /**
     * @return the display name of the barcode's symbology
     */
    public String getSymbology() {
        return symbology;
    }
}
