/*
 * Edits ad zones and their provider waterfalls on a debug screen, with one ZoneFragment page per
 * zone in a ViewPager. onCreate loads the saved zones from the "calldorado.banners" preferences,
 * moves the container's interstitial zones and one named zone into the pager, and keeps the rest
 * in adZoneList. Menu dialogs add, remove, jump to or clear pager zones through
 * ZonePagerAdapter.setZones, and fragments report profile edits back through ProfileListener.
 * onPause joins the pager zones with adZoneList, writes them as one JSON array and asks the
 * container to reload its zones.
 */
package com.calldorado.ui.debug_dialog_items.waterfall;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.AppLog;
import app.core.AdZone;
import app.core.BaseFragment;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.AdStats;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.debug_dialog_items.waterfall.fragment_zones.ZoneFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WaterfallActivity extends BaseActivity {

    /**
     * Builds one ZoneFragment per zone in its list, and reaches the attached fragments through the
     * fragment manager to clear them or re-enable them when the list changes.
     */
    public static class ZonePagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        /**
         * Replaced as a whole by setZones; the activity also reads it directly when it moves to a
         * newly added page.
         */
        private AdZoneList zones;

        public ZonePagerAdapter(WaterfallActivity waterfallActivity, FragmentManager supportFragmentManager, AdZoneList zoneList, int activity_waterfall_vp) {
            super(supportFragmentManager);
            this.zones = zoneList;
            this.fragmentManager = supportFragmentManager;
        }

        @Override
        public int getCount() {
            return zones.size();
        }

        /**
         * The listener writes to the zone this fragment was created for, even if the list changes
         * later.
         */
        public BaseFragment createFragment(int position) {
            ZoneFragment fragment = ZoneFragment.newInstance();
            final AdZone zone = zones.get(position);
            // The zone is set before the fragment's views are built, because setupViews hands the
            // zone's profile list to the recycler adapter.
            fragment.setAdZone(zone);
            fragment.setAdProfileListener(new ProfileListener() {
                @Override
                public void onProfilesChanged(AdProfileList adProfileModels) {
                    zone.setProfileList(adProfileModels);
                }
            });

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return zones.size() == 0 ? "make zone" : zones.get(position).getName();
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only for a page that has no fragment yet, so a
            // page that already exists keeps its fragment and zone.
            return createFragment(i);
        }

        public AdZoneList getZones() {
            return zones;
        }

        public void setZones(AdZoneList zones) {
            // With an empty list, every attached fragment has its list cleared and its add button
            // disabled before the page count drops to zero.
            if (zones.isEmpty()) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    ZoneFragment zonefragment = (ZoneFragment) fragment;
                    zonefragment.clearAdapter();
                }
            }
            this.zones = zones;
            // Makes the pager read getCount and the page titles again for the new list.
            notifyDataSetChanged();
        }

        /**
         * Re-enables the add button on every attached fragment, undoing clearAdapter after a
         * remove-all; does nothing while there are no zones.
         */
        public void enableFragments() {
            if (zones.isEmpty()) return;

            for (Fragment fragment : fragmentManager.getFragments()) {
                ZoneFragment zonefragment = (ZoneFragment) fragment;
                zonefragment.enableAddButton();
            }
        }
    }
    private static final String LOG_TAG = WaterfallActivity.class.getSimpleName();
    private ZonePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Supplies the zones for the pager and is told to reload after a save; each use checks it for
     * null.
     */
    private AdContainer adContainer;
    /**
     * The saved zones the pager does not show, written back beside the pager's zones on save.
     */
    private AdZoneList adZoneList;

    /**
     * Writes the full list under "adZones" as JSON array text; commit writes synchronously before
     * the container is asked to reload its zone list.
     */
    private void saveAdZones(AdZoneList zones) {
        AppLog.logInfo(LOG_TAG, "Saving this adZoneList = " + zones.toString());
        SharedPreferences adZonePref = getSharedPreferences("calldorado.banners", MODE_PRIVATE);
        SharedPreferences.Editor editor = adZonePref.edit();
        editor.putString("adZones", AdZoneList.toJsonArray(this, zones) + "");
        editor.commit();

        if (adContainer != null) {
            adContainer.reloadAdZoneList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cdo_activity_waterfall);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adContainer = CalldoradoApplication.getInstance(this).getAdContainer();

        SharedPreferences prefs = this.getSharedPreferences("calldorado.banners", MODE_PRIVATE);
        JSONArray jsonArray = null;
        try {
            // On a parse failure the stack trace is printed, and jsonArray stays null when it is
            // passed to fromJsonArray.
            jsonArray = new JSONArray(prefs.getString("adZones", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adZoneList = AdZoneList.fromJsonArray(jsonArray);

        AppLog.logInfo(LOG_TAG, "Loading this adZoneList = " + adZoneList.toString());

        viewPager = findViewById(R.id.activity_waterfall_vp);

        // The pager shows only container zones whose name contains "interstitial", plus one exact
        // named zone, and these are taken out of the loaded list. Without a container, the pager
        // starts empty.
        AdZoneList tempList = new AdZoneList();
        if (adContainer != null && adContainer.getAdZoneList() != null) {
            for (AdZone zone : adContainer.getAdZoneList()) {
                // Example: with container zones "aftercall_enter_interstitial" and "x", the first
                // goes to the pager and is removed by name from adZoneList, while "x" stays only
                // in the loaded list if it was saved.
                if (zone.getName().contains("interstitial") || zone.getName().equals("completed_in_phonebook_business_bottom")) {
                    tempList.add(zone);
                    adZoneList.removeById(zone.getName());
                }
            }
        }


        // The adapter keeps tempList itself, so the edits made through the dialogs are what
        // onPause later reads back with getZones.
        pagerAdapter = new ZonePagerAdapter(this, getSupportFragmentManager(), tempList, R.id.activity_waterfall_vp);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onPause() {
        // Saves before super.onPause() so edits survive leaving the screen. The saved zones the
        // pager does not show are kept.
        AdZoneList zones = new AdZoneList();
        // Example: with "aftercall_enter_interstitial" in the pager and "x" in adZoneList, the
        // saved array lists the pager zone first and then "x".
        zones.addAll(pagerAdapter.getZones());
        zones.addAll(adZoneList);
        saveAdZones(zones);
        super.onPause();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cdo_waterfall_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_add_zone) {
            showAddZoneDialog();
            return true;
        }
        if (itemId == R.id.action_remove_zone) {
            showRemoveZoneDialog();
            return true;
        }
        if (itemId == R.id.action_remove_all) {
            showRemoveAllDialog();
            return true;
        }
        if (itemId == R.id.action_search) {
            showGoToZoneDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showGoToZoneDialog() {
        // Names are collected in pager order, so the position of a tapped row is also the page
        // index passed to setCurrentItem.
        final List<String> zoneStrings = new ArrayList<String>();
        for (AdZone z : pagerAdapter.getZones()) {
            zoneStrings.add(z.getName());
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = getLayoutInflater().inflate(R.layout.cdo_list, null);

        alertDialog.setView(v);
        alertDialog.setTitle("Go to zone..");

        ListView listView = v.findViewById(R.id.listView1);

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, zoneStrings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(position);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void showRemoveZoneDialog() {
        // The names come from the pager's list. The tapped name is removed by name from that same
        // list, and then setZones refreshes the pages.
        final List<String> zoneStrings = new ArrayList<String>();
        for (AdZone z : pagerAdapter.getZones()) {
            zoneStrings.add(z.getName());
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = getLayoutInflater().inflate(R.layout.cdo_list, null);

        alertDialog.setView(v);
        alertDialog.setTitle("Remove zone");

        ListView listView = v.findViewById(R.id.listView1);

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, zoneStrings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdZoneList thisList = pagerAdapter.getZones();
                String zoneName = zoneStrings.get(position);
                AppLog.logDebug(LOG_TAG, "removing zone: " + zoneName);
                thisList.removeById(zoneName);
                pagerAdapter.setZones(thisList);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void showAddZoneDialog() {
        // Offers the incoming-call key from AdStats and four fixed interstitial names, minus any
        // already in the pager, so a zone can't be added twice from here. If all of them exist,
        // the list is empty.
        final List<String> fixedZones = new ArrayList<String>();
        fixedZones.add(AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING));
        fixedZones.add("aftercall_enter_interstitial");
        fixedZones.add("aftercall_exit_interstitial");
        fixedZones.add("settings_enter_interstitial");
        fixedZones.add("settings_exit_interstitial");

        List<String> existingZones = new ArrayList<>();
        for (AdZone z : pagerAdapter.getZones()) {
            existingZones.add(z.getName());
        }

        fixedZones.removeAll(existingZones);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = getLayoutInflater().inflate(R.layout.cdo_list, null);

        alertDialog.setView(v);
        alertDialog.setTitle("Add zone");

        ListView listView = v.findViewById(R.id.listView1);

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, fixedZones);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdZoneList thisList = pagerAdapter.getZones();

                // The new zone is built from its name alone and appended, so it becomes the last
                // page.
                thisList.add(new AdZone(fixedZones.get(position)));

                pagerAdapter.setZones(thisList);
                viewPager.setCurrentItem(pagerAdapter.zones.size());
                // Restores the add buttons that a remove-all disabled through clearAdapter.
                pagerAdapter.enableFragments();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public void showRemoveAllDialog() {
        // The single entry acts as the confirmation. Tapping it empties the list and drops the
        // saved zones the pager does not show, and setZones then clears and disables every page.
        final List<String> optionsList = new ArrayList<String>();
        optionsList.add("Remove all zones!!!");

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = getLayoutInflater().inflate(R.layout.cdo_list, null);

        alertDialog.setView(v);
        alertDialog.setTitle("Remove all");

        ListView listView = v.findViewById(R.id.listView1);

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, optionsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setCurrentItem(0);

                // Both lists end up empty, so the next onPause saves an empty array.
                adZoneList.clear();
                pagerAdapter.setZones(new AdZoneList());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Callback through which a ZoneFragment reports its zone's new profile list; the adapter's
     * implementation stores it on the zone the page was built for.
     */
    public interface ProfileListener {
        void onProfilesChanged(AdProfileList adProfileModels);
    }
}
