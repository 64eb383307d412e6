/*
 * Supplies the debug screens to a ViewPager through FragmentPagerAdapter, creating each one only
 * when getOrCreateFragment first needs it and storing it in a FragmentCache. getItem, getFragment
 * and getPageTitle all go through that one method. Asking for a tab's title can therefore create
 * the fragment before the pager asks for the page. The cache is the adapter's only state and lives
 * as long as the adapter.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calldorado.ui.debug_dialog_items.debug_fragments.AdFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.BaseDebugFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.ConfigFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.HistoryFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.NetworkDetailsFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.OverviewCalldoradoFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.ServerFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.SettingsFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.StatsFragment;

import org.jetbrains.annotations.NotNull;

/**
 * Eight debug tabs. getCount must match the cases handled in getOrCreateFragment.
 */
public class DebugPagerAdapter extends FragmentPagerAdapter {
    private static final String logTag = DebugPagerAdapter.class.getSimpleName();
    /**
     * Looked up by position through hasFragment and get, but filled through add, which receives
     * only the fragment.
     */
    private FragmentCache fragments = new FragmentCache();

    public DebugPagerAdapter(FragmentManager supportFragmentManager) {
        // The manager is handed to FragmentPagerAdapter, which attaches and detaches the fragments
        // that getItem returns.
        super(supportFragmentManager);
    }

    /**
     * Each position's fragment is created once and reused, so the title and the pager item come
     * from the same instance. Only positions 0 to 7 have a case, and getCount keeps the pager
     * inside that range.
     */
    @NotNull
    public BaseDebugFragment getOrCreateFragment(int position) {
        BaseDebugFragment fragment;
        if (fragments.hasFragment(position)) {
            AppLog.logDebug(logTag, "Fragment exists, returning it");
            fragment = fragments.get(position);
        } else {
            AppLog.logDebug(logTag, "Fragment does not exists, making new");
            // Set to null so every path through the switch leaves it assigned; only a position
            // from 0 to 7 replaces it with a fragment.
            fragment = null;
            switch (position) {
                case 0:
                    fragment = OverviewCalldoradoFragment.newInstance();
                    break;
                case 1:
                    fragment = AdFragment.newInstance();
                    break;
                case 2:
                    fragment = ServerFragment.newInstance();
                    break;
                case 3:
                    fragment = StatsFragment.newInstance();
                    break;
                case 4:
                    fragment = ConfigFragment.newInstance();
                    break;
                case 5:
                    fragment = SettingsFragment.newInstance();
                    break;
                case 6:
                    fragment = HistoryFragment.newInstance();
                    break;
                case 7:
                    // This tab is built with its constructor, while the other seven use a static
                    // newInstance factory.
                    fragment = new NetworkDetailsFragment();
                    break;
            }
            fragments.add(fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 8;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read from the fragment itself, so a tab's label changes only by changing its
        // getFragmentName.
        return getOrCreateFragment(position).getFragmentName();
    }

    public BaseDebugFragment getFragment(int pos) {
        // Same lookup as getItem, but typed as BaseDebugFragment so callers can reach
        // getFragmentName without a cast.
        return getOrCreateFragment(pos);
    }

    @NotNull
    @Override
    public Fragment getItem(int pos) {
        return getOrCreateFragment(pos);
    }
}
