/*
 * Shows one ad zone's provider profiles as a reorderable list and lets the user append providers.
 * setAdZone has to run before the views are set up, because setupViews passes the zone's profile
 * list to RecyclerListAdapter and the add button reads the zone's name. A tap on the floating
 * button opens a provider picker whose choices come from an interstitial or a default string
 * array, chosen by the zone name. The chosen provider is appended, and the list is pushed to the
 * recycler adapter, the zone and the ProfileListener. clearAdapter and enableAddButton let the
 * pager empty the list and switch the button off or on.
 */
package com.calldorado.ui.debug_dialog_items.waterfall.fragment_zones;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.AppLog;
import app.core.AdZone;
import app.core.BaseFragment;
import app.core.DragSwipeCallback;
import app.core.ViewHolderCallback;

import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.android.R;
import com.calldorado.ui.debug_dialog_items.waterfall.RecyclerListAdapter;
import com.calldorado.ui.debug_dialog_items.waterfall.WaterfallActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class ZoneFragment extends BaseFragment {
    private static final String TAG = ZoneFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private RecyclerListAdapter recyclerAdapter;
    private AdProfileList adProfileList;
    private AdZone adZone;
    private WaterfallActivity.ProfileListener adProfileListener;
    private FloatingActionButton addButton;

    /**
     * The arguments bundle is empty; the zone and the listener are set afterwards through setters.
     */
    public static ZoneFragment newInstance() {
        Bundle args = new Bundle();
        ZoneFragment fragment = new ZoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cdo_fragment_zone;
    }

    @Override
    protected View setupViews(View fragmentView) {
        recyclerView = fragmentView.findViewById(R.id.content_waterfall_rc_view);
        addButton = fragmentView.findViewById(R.id.fab);
        // Enabled at every view setup; clearAdapter disables it and enableAddButton turns it back
        // on.
        addButton.setEnabled(true);

        // The enabled state and the pressed state map to the same orange, so the tint doesn't
        // change when the button is pressed.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(getContext(),R.color.cdo_orange),
                ContextCompat.getColor(getContext(),R.color.cdo_orange)
        };

        ColorStateList myColorList = new ColorStateList(states, colors);
        addButton.setBackgroundTintList(myColorList);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View fabView) {
                final String[] providers;

                // The check ignores case, so "Settings_Exit_INTERSTITIAL" would also pick
                // interstitial_items.
                if (adZone.getName().toLowerCase().contains("interstitial")) {
                    providers = getResources().getStringArray(R.array.interstitial_items);
                } else {
                    providers = getResources().getStringArray(R.array.default_items);
                }

                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                View v = getLayoutInflater().inflate(R.layout.cdo_list, null);

                alertDialog.setView(v);
                alertDialog.setTitle("Add provider");

                ListView listView = v.findViewById(R.id.listView1);

                // Populating listview of adProviders
                ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, providers);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter is assigned later in setupViews, so it is normally set by
                        // the time a row is tapped. If it isn't, nothing is added, but the dialog
                        // still closes and the snackbar still shows.
                        if (recyclerAdapter != null) {
                            AdProfileModel adProfileModel;
                            if (adZone.getName().toLowerCase().contains("interstitial")) {
                                adProfileModel = new AdProfileModel(providers[position]);
                                // Only profiles added to interstitial zones get an explicit
                                // "INTERSTITIAL" ad size; the others are left as constructed.
                                adProfileModel.setAdsize("INTERSTITIAL");
                                adProfileList.add(adProfileModel);
                            } else {
                                adProfileList.add(new AdProfileModel(providers[position]));
                            }


                            // The same list goes to the adapter, the zone and the listener, so all
                            // three hold the updated profiles.
                            recyclerAdapter.updateItems(adProfileList);
                            adZone.setProfileList(adProfileList);

                            if (adProfileListener != null) {
                                adProfileListener.onProfilesChanged(adProfileList);
                            }
                            AppLog.logDebug(TAG, adZone.toString() + "");
                        }

                        alertDialog.dismiss();
                        Snackbar.make(fabView, providers[position] + " added", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                });

                alertDialog.show();
            }
        });

        // touchHelper is assigned only after this adapter exists, which works because the callback
        // runs only when a drag starts, after setup has finished.
        recyclerAdapter = new RecyclerListAdapter(getContext(), adProfileList, new ViewHolderCallback() {
            @Override
            public void onViewHolderReady(RecyclerView.ViewHolder viewHolder) {
                // We asked the callback to notify us, notifying back to start the drag
                touchHelper.startDrag(viewHolder);
            }
        }, 0);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DragSwipeCallback callback = new DragSwipeCallback(recyclerAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        return fragmentView;
    }

    /**
     * Also caches the zone's profile list, which the add handler appends to and the recycler
     * adapter shows.
     */
    public void setAdZone(AdZone adZone) {
        this.adZone = adZone;
        this.adProfileList = adZone.getProfileList();
    }

    /**
     * Called by the pager when all zones are removed. A fragment whose views were never set up has
     * no adapter, so it only logs.
     */
    public void clearAdapter() {
        if (recyclerAdapter != null) {
            recyclerAdapter.clear();
            recyclerAdapter.notifyDataSetChanged();
            addButton.setEnabled(false);
        } else {
            AppLog.logDebug(TAG, "Can't clear adapter since its null");
        }
    }

    public void setAdProfileListener(WaterfallActivity.ProfileListener profileListener) {
        this.adProfileListener = profileListener;
    }

    @Override
    public String toString() {
        return "ZoneFragment{" +
                "recyclerView=" + recyclerView +
                ", touchHelper=" + touchHelper +
                ", recyclerAdapter=" + recyclerAdapter +
                ", adProfileListForZone=" + adProfileList +
                ", adZone=" + adZone +
                ", adProfileListener=" + adProfileListener +
                '}';
    }

    /**
     * addButton is null until setupViews runs, so the call is skipped for fragments that have no
     * views yet.
     */
    public void enableAddButton() {
        if (addButton != null) {
            addButton.setEnabled(true);
        }
    }
}
