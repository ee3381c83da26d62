package app.captureid.captureidlibrary.result;

import app.captureid.captureidlibrary.util.SymbologyType;

/**
 * One decoded barcode: its text, its symbology and when it was scanned.
 */
public class BarcodeData {
    public String barcode;
    public SymbologyType symbology;

    /**
     * Scan time, formatted by the scanner (MM/dd/yyyy HH:mm:ss).
     */
    public String timestamp;

    /**
     * The values are stored as given, with no checks, so any of them may be null.
     */
    public BarcodeData(String barcode, SymbologyType symbology, String timestamp) {
        this.barcode = barcode;
        this.symbology = symbology;
        this.timestamp = timestamp;
    }

    public String getBarcode() {
        return barcode;
    }
}
