package core;

import android.view.View;

import com.calldorado.ui.views.SvgFontView;

/**
 * One entry of the in-call quick-action bar (QuickActionView): the action id the bar switches on
 * (QuickActionView.MENU_WIC_*), the host's own view for a MENU_WIC_CUSTOM entry, and the colour of
 * the icon the bar draws for every other entry.
 */
public class MenuItem {
    private final int id;
    private final View view;
    private final int iconColor;

    public MenuItem(int id, View view, int iconColor) {
        this.id = id;
        this.view = view;
        this.iconColor = iconColor;
    }

    public int getId() {
        return id;
    }

    public View getView() {
        return view;
    }

    public void applyStyle(SvgFontView icon) {
        icon.setColor(iconColor);
    }
}
