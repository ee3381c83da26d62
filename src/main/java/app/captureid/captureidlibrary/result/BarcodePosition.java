package app.captureid.captureidlibrary.result;

/**
 * Where a decoded barcode lies in the decoder's frame: its four corners as x0, y0, x1, y1, x2, y2,
 * x3, y3 in frame pixels, and its index among the barcodes of the frame.
 */
public class BarcodePosition {
    public BarcodeData barcodeData;
    /**
     * Stored as given, not copied, so later changes to the array show through here.
     */
    public int[] positions;
    /**
     * The barcode's place among the barcodes of one frame.
     */
    public int index;

    public BarcodePosition(BarcodeData barcodeData, int[] positions, int index) {
        this.barcodeData = barcodeData;
        this.positions = positions;
        this.index = index;
    }

    public BarcodeData getBarcodeData() {
        return barcodeData;
    }

    public int[] getPositions() {
        return positions;
    }

    public int getIndex() {
        return index;
    }
}
