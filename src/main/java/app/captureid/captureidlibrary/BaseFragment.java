package app.captureid.captureidlibrary;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Base of the library's fragments. open adds the fragment to the activity under its name, close
 * removes it again and tells the FragmentListeners.
 * <p>
 * The fragment is added without a container: the subclass places its view itself, into the view
 * given to addToView or over the activity content, or uses the view given to setView.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Must be set before open or close, both of which get the fragment manager from it.
     */
    public Activity _activity;
    public String _fragmentname;

    /**
     * Root of the layout the subclass inflates.
     */
    public ViewGroup _rootview;

    /**
     * Container the fragment's view is added to, set through addToView. When null the view goes
     * over the activity content.
     */
    public ViewGroup _parentView;

    /**
     * View used as the fragment's view, set through setView.
     */
    public View _providedView;

    /**
     * Listeners are told in the order they were added. Nothing here removes them, so they stay
     * registered across close and a later open.
     */
    public ArrayList<FragmentListener> _listeners = new ArrayList<>();

    /**
     * Adds the fragment to the activity, tagged with its name, so it can be found again through
     * findFragmentByTag.
     */
    public void open() {
        // commit only schedules the add, so the view does not exist yet when open returns.
        // Listeners hear about it later, from onViewCreated.
        _activity.getFragmentManager().beginTransaction().add(this, _fragmentname).commit();
    }

    /**
     * Takes the fragment's view off its container, removes the fragment and tells the listeners. A
     * provided view belongs to the caller and stays where it is.
     */
    public void close() {
        // Runs first, while the view and the activity are still attached.
        closeInstance();

        View view = getView();
        // Only a view the fragment created itself is detached. With no view, or a view that has no
        // parent, there is nothing to remove.
        if (_providedView == null && view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // The removal is committed asynchronously, so the listeners below are told before the
        // fragment is actually gone.
        _activity.getFragmentManager().beginTransaction().remove(this).commit();

        for (FragmentListener listener : _listeners) {
            listener.onFragmentClosed(this);
        }
    }

    /**
     * Tells the listeners once the subclass has set its view up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every view created, so a fragment opened again tells its listeners again.
        for (FragmentListener listener : _listeners) {
            listener.onFragmentOpened(this);
        }
    }

    public void addToView(ViewGroup view) {
        _parentView = view;
    }

    public void setView(View view) {
        _providedView = view;
    }

    /**
     * Adding a listener that is already registered does nothing, so a listener added on every
     * open is told only once.
     */
    public void addFragmentListener(FragmentListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public abstract void updateView();

    /**
     * Releases what the subclass holds; called by close before the fragment is removed.
     */
    public abstract void closeInstance();

    /**
     * False leaves the back press unhandled by the fragment.
     */
    public boolean onBackPressed() {
        return false;
    }
}
