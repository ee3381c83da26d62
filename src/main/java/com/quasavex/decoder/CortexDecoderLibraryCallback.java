package com.quasavex.decoder;

import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;

import java.util.List;

/**
 * Receives the decoder's results; set with {@link CortexDecoderLibrary#setCallback}. The methods
 * are called on the decoder's background thread.
 * <p>
 * Corner points come as 8 ints, x and y of each of the four corners, in frame pixels.
 */
public interface CortexDecoderLibraryCallback {

    /**
     * A single barcode was decoded.
     *
     * @param data the barcode data
     * @param type its symbology
     */
    void receivedDecodedData(String data, SymbologyType type);

    /**
     * Several barcodes were decoded, in one frame or collected over several frames in
     * multi-frame mode.
     *
     * @param data  the barcode data, one entry per barcode
     * @param types the symbology of each barcode, in the same order
     */
    void receivedMultipleDecodedData(String[] data, SymbologyType[] types);

    /**
     * The corners of the single barcode just reported by {@link #receivedDecodedData}.
     *
     * @param corners x0, y0, x1, y1, x2, y2, x3, y3
     */
    void receiveBarcodeCorners(int[] corners);

    /**
     * The corners of the barcodes just reported by {@link #receivedMultipleDecodedData}, one
     * array of 8 ints per barcode.
     */
    void receiveMultipleBarcodeCorners(List<int[]> corners);

    /**
     * The codewords of the last barcode, when codeword output is on.
     *
     * @param codewords the codewords, or null if none were read
     */
    void receivedDecodedCodewordsData(Codewords codewords);

    /**
     * In multi-frame mode, the number of distinct barcodes collected so far in this scan.
     */
    void multiFrameDecodeCount(int count);
}
