package app.captureid.captureidlibrary.result;

import java.util.ArrayList;

/**
 * The barcodes decoded in a scan, in the order they were decoded.
 */
public class BarcodeDataList extends ArrayList<BarcodeData> {
}
