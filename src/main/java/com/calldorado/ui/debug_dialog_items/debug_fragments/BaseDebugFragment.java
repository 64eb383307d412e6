package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calldorado.ui.debug_dialog_items.DebugActivity;

/**
 * Base class for the debug dialog fragments
 */
public abstract class BaseDebugFragment extends Fragment {

    /**
     * Sentinel from setLayout(): no layout resource, so getView builds the whole tree.
     */
    protected final int NO_RESOURCE_LAYOUT = -1;

    /**
     * Will set the layout of the fragment.
     *
     * @return the layout of type R.layout.your_layout
     */
    protected abstract int setLayout();

    /**
     * Gets the base view. This is used if setLayout() returns NO_RESOURCE_LAYOUT
     *
     * @param view rootview, should populate this with your views
     * @return the view that should be used
     */
    protected abstract View getView(View view);

    /**
     * When page is selected. When you create a dialog and mix with different types of layout ..
     * ..then you might want to populate the fragment data when it is selected.
     */
    public abstract void onPageSelected();

    /**
     * @return returns the name of the fragment
     */
    public abstract String getFragmentName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view;
        // setLayout() is called twice on the inflate path, so it must return the same value each
        // time.
        if (setLayout() == NO_RESOURCE_LAYOUT) {
            // With no resource, getView's return value becomes the root. On the inflate path its
            // return is ignored and it fills the inflated view.
            view = getView(null);
        } else {
            view = inflater.inflate(setLayout(), container, false);
            getView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutReady(view);
    }

    /**
     * Used when layout is ready. this is called at the end in the onViewCreated
     */
    protected abstract void layoutReady(View view);

    /**
     * Null when detached. Throws ClassCastException if the host is not a DebugActivity.
     */
    protected DebugActivity getDebugActivity() {
        return (DebugActivity) getActivity();
    }

    /**
     * Used to draw a 2 pixel high black line
     *
     * @return view if it can be drawn, else null
     */
    protected View drawSeparator() {
        if (getDebugActivity() == null) {
            return null;
        }

        View view = new View(getDebugActivity());
        // Height is 2 raw pixels and the vertical margins are 50 raw pixels each, not dp.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        param.setMargins(0, 50, 0, 50);
        view.setLayoutParams(param);
        view.setBackgroundColor(Color.BLACK);

        return view;
    }
}
