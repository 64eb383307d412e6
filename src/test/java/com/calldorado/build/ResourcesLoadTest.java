/*
 * Checks that compiled resources load under Robolectric. A shipped layout inflates to the SDK's
 * own SvgFontView, and generated view bindings bound to their inflated layouts, or to a bare
 * CardView, hand back exactly that root view.
 */
package com.calldorado.build;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;

import org.robolectric.RuntimeEnvironment;

import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityWaterfallBinding;
import com.calldorado.android.databinding.CdoAftercallConstraintsBinding;
import com.calldorado.android.databinding.CdoViewpageAdViewBinding;
import com.calldorado.android.databinding.CdoWicActivityBinding;
import com.calldorado.android.databinding.CdoWicExpandedConstraintBinding;
import com.calldorado.android.databinding.CdoWicRevealedViewAnimBinding;
import com.calldorado.ui.views.SvgFontView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest and the resources linked by aapt load: a shipped layout inflates the SDK's own view. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {
    @Test
    public void shippedLayoutInflatesTheSdkView() {
        // Inflated with the bare application context and no parent, so no layout params come from
        // a parent.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.cdo_item_blocked, null);
        assertTrue(row.findViewById(R.id.item_blocked_cancel) instanceof SvgFontView);
    }

    /** A view binding bound to its inflated layout hands back that layout's root (finds 8, 10, 11, 24, 29, 30). */
    @Test
    public void viewBindingsHoldTheirRoot() {
        // The binding layouts inflate through AppCompat's light theme rather than the bare
        // application used in the first test.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        View waterfall = inflater.inflate(R.layout.cdo_activity_waterfall, null);
        // assertSame needs the very view passed in, not an equal one; a generated bind also fails
        // if a required child id is missing from the layout.
        assertSame(waterfall, CdoActivityWaterfallBinding.bind(waterfall).getRoot());
        View adPage = inflater.inflate(R.layout.cdo_viewpage_ad_view, null);
        assertSame(adPage, CdoViewpageAdViewBinding.bind(adPage).getRoot());
        View wic = inflater.inflate(R.layout.cdo_wic_activity, null);
        assertSame(wic, CdoWicActivityBinding.bind(wic).getRoot());
        // This binding is bound to a freshly built, empty CardView; bind succeeding there means it
        // looks up no required child views.
        CardView card = new CardView(context);
        assertSame(card, CdoWicExpandedConstraintBinding.bind(card).getRoot());
        View aftercall = inflater.inflate(R.layout.cdo_aftercall_constraints, null);
        assertSame(aftercall, CdoAftercallConstraintsBinding.bind(aftercall).getRoot());
        View revealed = inflater.inflate(R.layout.cdo_wic_revealed_view_anim, null);
        assertSame(revealed, CdoWicRevealedViewAnimBinding.bind(revealed).getRoot());
    }
}
