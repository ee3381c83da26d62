package app.captureid.captureidlibrary.communication;

/**
 * Loader for transfers over FTP, handed out by CaptureID.getFTPLoader.
 */
public class FTPLoader {

    /**
     * Takes nothing and holds no state.
     */
    public FTPLoader() {
    }
}
