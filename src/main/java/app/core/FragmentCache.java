package app.core;

import com.calldorado.ui.debug_dialog_items.debug_fragments.BaseDebugFragment;

import java.util.ArrayList;

/**
 * The debug pages made so far, by tab position. DebugPagerAdapter adds each page once, the first
 * time its position is asked for; the tabs ask in order 0, 1, 2 ..., so a page's position is its
 * index here.
 */
public class FragmentCache {
    private final ArrayList<BaseDebugFragment> fragments = new ArrayList<>();

    public boolean hasFragment(int position) {
        return position >= 0 && position < fragments.size() && fragments.get(position) != null;
    }

    public BaseDebugFragment get(int position) {
        return fragments.get(position);
    }

    public void add(BaseDebugFragment fragment) {
        fragments.add(fragment);
    }
}
