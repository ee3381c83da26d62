package app.captureid.captureidlibrary;

/**
 * Told by a BaseFragment when it has been closed.
 */
public interface FragmentListener {
    void onFragmentClosed(BaseFragment fragment);
}
