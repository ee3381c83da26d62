package app.captureid.captureidlibrary.result;

/**
 * Receives the results of the scanners: decoded barcodes, and the outcome of calls such as a
 * license activation.
 */
public interface ResultListener {
    /**
     * One call per result. The name tells which operation the result belongs to, and an error of 0
     * means success.
     */
    void onResult(ResultObject results);
}
