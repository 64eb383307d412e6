package com.calldorado.build;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.calldorado.android.R;
import com.calldorado.ui.views.SvgFontView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest and the resources linked by aapt load: a shipped layout inflates the SDK's own view. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {
    @Test
    public void shippedLayoutInflatesTheSdkView() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.cdo_item_blocked, null);
        assertTrue(row.findViewById(R.id.item_blocked_cancel) instanceof SvgFontView);
    }
}
