package app.captureid.captureidlibrary.result;

/**
 * A result delivered to a ResultListener. The name tells which operation it belongs to, for example
 * "activateEDKLicense". An error of 0 means success; otherwise stringValue describes the failure.
 * Results of a scan carry the decoded barcodes.
 */
public class ResultObject {
    public String name;
    /**
     * Stays 0 unless setError is called, so a result nobody gave an error reports success.
     */
    public int error = 0;
    public String stringValue = null;
    /**
     * Stays null unless set, which is the case for every result that isn't a scan.
     */
    public BarcodeDataList barcodeDataList = null;

    public ResultObject(String name) {
        this.name = name;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setBarcodeDataList(BarcodeDataList barcodeDataList) {
        this.barcodeDataList = barcodeDataList;
    }
}
