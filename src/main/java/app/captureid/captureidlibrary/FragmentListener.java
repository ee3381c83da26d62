package app.captureid.captureidlibrary;

/**
 * Told by a BaseFragment when its view is ready and when it has been closed.
 */
public interface FragmentListener {
    /**
     * Comes from onViewCreated, so once for each view created.
     */
    void onFragmentOpened(BaseFragment fragment);

    /**
     * Sent after the removal is committed, possibly before it has taken effect.
     */
    void onFragmentClosed(BaseFragment fragment);
}
