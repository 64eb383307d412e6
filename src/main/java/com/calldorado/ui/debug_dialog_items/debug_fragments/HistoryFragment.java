/*
 * Builds a debug page in code, with no layout resource, that shows the contents of the history
 * store and lets the user insert a dummy event, delete every entry or reload the list. getView
 * creates the vertical root layout and stores the context, and layoutReady, which relies on both,
 * adds the title, three buttons with separators and a scrolling text view. Each button calls
 * HistoryUtil and then passes a fresh list to showHistory, which rewrites the text of the one
 * shared historyView in place.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.Logger;

import com.calldorado.util.history.HistoryList;
import com.calldorado.util.history.HistoryUtil;

public class HistoryFragment extends BaseDebugFragment {

    private static final String TAG = HistoryFragment.class.getSimpleName();

    private LinearLayout rootLayout;
    private Context context;
    private TextView titleView;
    private TextView historyView;

    /**
     * Factory that puts the page name "History" under "PAGE_NAME_KEY" in the argument bundle
     * before returning the fragment.
     */
    public static HistoryFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME_KEY", "History");
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override

    protected int setLayout() {
        // Returns -1 where a layout id would go; the view tree is built in code by getView
        // instead.
        return -1;
    }

    @Override
    protected View getView(View view) {
        // The context stored here is reused by every view and HistoryUtil call later, so
        // layoutReady and the button handlers depend on getView having run first.
        context = getContext();
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(layoutParams);

        return rootLayout;
    }

    @Override
    protected void layoutReady(View view) {

        rootLayout.addView(createTitleView());
        rootLayout.addView(createInsertEventButton());

        rootLayout.addView(drawSeparator());
        rootLayout.addView(createDeleteAllButton());

        rootLayout.addView(drawSeparator());
        rootLayout.addView(createGetAllButton());

        // HISTORY VIEW
        historyView = new TextView(context);
        historyView.setTextColor(Color.BLACK);
        // ScrollingMovementMethod lets the text scroll inside the view when the history is longer
        // than the space it gets.
        historyView.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout.LayoutParams eventLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        historyView.setLayoutParams(eventLayoutParams);
        // showHistory(null) fills in the placeholder " null" and returns the same view so it can
        // be added here; the real list loaded below is then written into this already attached
        // view.
        rootLayout.addView(showHistory(null));
        rootLayout.addView(drawSeparator());

        // showHistory's return value is ignored here because historyView is already in the layout;
        // only its text changes.
        HistoryList list = HistoryUtil.getAllEntries(context);

        showHistory(list);

    }

    /**
     * Writes either the placeholder or the list's toString into historyView and returns it;
     * historyView must already exist, so this can only run after layoutReady has created it.
     */
    private View showHistory(HistoryList list) {
        if (list == null) {
            historyView.setText("History room database:\n" + " null");
        } else {
            historyView.setText("History room database:\n" + list.toString());
        }

        return historyView;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public String getFragmentName() {
        return "History";
    }

    private View createTitleView() {

        titleView = new TextView(context);
        titleView.setText("History room database");
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }

    private View createInsertEventButton() {

        Button insertEventButton = new Button(context);
        insertEventButton.setText("Insert random event");

        insertEventButton.setOnClickListener(view -> {
            // The success flag from the insert is shown in a toast, and then the whole list is
            // reloaded so the new entry appears.
            boolean success = HistoryUtil.addDummyHistoryEvent(context);
            Toast.makeText(context, "Inserted with success = "+ success, Toast.LENGTH_SHORT).show();

            showHistory(HistoryUtil.getAllEntries(context));
        });
        return insertEventButton;
    }

    private View createDeleteAllButton() {
        Button deleteAllButton = new Button(context);
        deleteAllButton.setText("Delete all entries");
        deleteAllButton.setOnClickListener((view) -> {

            // After deletion the reloaded list is shown, so the view reflects what the store now
            // holds.
            HistoryUtil.deleteEntireHistory(context);

            showHistory(HistoryUtil.getAllEntries(context));
        });

        return deleteAllButton;
    }

    private View createGetAllButton() {
        Button getAllEventsButton = new Button(context);
        getAllEventsButton.setText("Get all events");
        getAllEventsButton.setOnClickListener((view) -> {

            HistoryList list = HistoryUtil.getAllEntries(context);

            // Logs the entry count before the same list is shown.
            Logger.logDebug(TAG, "getAllEventsButton: list "+ list.size());

            showHistory(list);
        });

        return getAllEventsButton;
    }



}
