package com.quasavex.util;

/**
 * The codewords of a decoded barcode and how they are split into error correction blocks, as
 * reported by the decoder when codeword output is on.
 */
public class Codewords {

    private final int numCodewords;
    private final int numCwBlocksShort;
    private final int numCwBlocksLong;
    private final int numCwBlocksData;
    private final int numCwBlocksEc;
    /**
     * Both arrays may be null when numCodewords is 0, so readers have to check them first.
     */
    private final byte[] eccBeforeCodewords;
    private final byte[] eccAfterCodewords;

    /**
     * @param numCodewords       total number of codewords in the symbol
     * @param numCwBlocksShort   number of short error correction blocks
     * @param numCwBlocksLong    number of long error correction blocks
     * @param numCwBlocksData    number of data codewords per block
     * @param numCwBlocksEc      number of error correction codewords per block
     * @param eccBeforeCodewords the codewords as read, before error correction; null if
     *                           numCodewords is 0
     * @param eccAfterCodewords  the codewords after error correction; null if numCodewords is 0
     */
    public Codewords(int numCodewords, int numCwBlocksShort, int numCwBlocksLong, int numCwBlocksData,
                     int numCwBlocksEc, byte[] eccBeforeCodewords, byte[] eccAfterCodewords) {
        // Nothing is validated: counts and arrays are stored exactly as the decoder passes them.
        this.numCodewords = numCodewords;
        this.numCwBlocksShort = numCwBlocksShort;
        this.numCwBlocksLong = numCwBlocksLong;
        this.numCwBlocksData = numCwBlocksData;
        this.numCwBlocksEc = numCwBlocksEc;
        // The arrays are kept by reference, not copied, so later writes by the caller show here.
        this.eccBeforeCodewords = eccBeforeCodewords;
        this.eccAfterCodewords = eccAfterCodewords;
    }
}
