/*
 * Shows a given view over the activity's content as a fragment, through an interface object made
 * by getFullScreen. showFullScreen stores the view and a callback in the fragment and commits it
 * at once. onCreateView hands back that view, and onViewCreated then runs the callback.
 * closeFullScreen removes the same fragment.
 */
package cz.dorvezo.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shows a view over the whole content of the owner's activity.
 */
public class FullScreenFragment extends Fragment {
    public interface FullScreenInterface {
        /**
         * @param onShown run once the view is shown
         */
        void showFullScreen(View view, LifecycleOwner owner, Runnable onShown);

        void closeFullScreen();
    }

    private View mView;
    private Runnable mOnShown;

    public static FullScreenInterface getFullScreen() {
        // Each interface object gets its own fragment, so show and close pair up per object.
        FullScreenFragment fragment = new FullScreenFragment();
        return new FullScreenInterface() {
            @Override
            public void showFullScreen(View view, LifecycleOwner owner, Runnable onShown) {
                fragment.mView = view;
                fragment.mOnShown = onShown;
                ((FragmentActivity) owner).getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment).commitNow();
            }

            @Override
            public void closeFullScreen() {
                fragment.requireFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored view is returned as it is, so it must not already have a parent.
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOnShown.run();
    }
}
