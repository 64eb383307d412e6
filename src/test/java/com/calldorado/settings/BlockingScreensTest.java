/*
 * Drives the blocking screens the way a user would: the add-manually popup on BlockActivity, the
 * prefix and number dialogs, the country picker, the blocked-numbers list and the
 * block-from-call-log list. After each interaction the test reads the stored entries back through
 * Calldorado.getBlockEntries. Each entry is a "dialcode;number;name" string, with "null" where no
 * name was given. A test ContentProvider registered under the call log authority feeds the
 * call-log screen its rows. Each RecyclerView is measured and laid out by hand before any of its
 * rows is tapped.
 */
package com.calldorado.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.Calldorado;
import com.calldorado.android.R;
import com.calldorado.blocking.BlockActivity;
import com.calldorado.blocking.BlockFromCallLogActivity;
import com.calldorado.blocking.BlockedNumberActivity;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.Views;

import core.LocalizedStrings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The blocking screens, each writing through BlockDbHandler. */
@RunWith(RobolectricTestRunner.class)
public class BlockingScreensTest extends BackendTest {
    /**
     * Network and SIM country are both Danish, so the country preselected in the prefix dialog is
     * +45 and numbers entered without a code get dial code 45.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("dk");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("dk");
    }

    @Test
    public void blockScreenAddsPrefixAndNumberAndListsThemForDeletion() {
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();

        // Position 2 of the add popup opens the prefix dialog, and tapping its "+45" country
        // button opens the country picker.
        chooseAddMenuItem(block, 2);
        Dialog prefixDialog = ShadowDialog.getLatestDialog();
        SettingsScreenTest.findByText(prefixDialog.getWindow().getDecorView(), "+45").performClick();
        // The picker choice replaces 45 with Sweden's 46, which is why the stored prefix entry
        // below reads "46;70;null".
        pickCountry("Sweden");
        ((EditText) Views.find(prefixDialog.getWindow().getDecorView(), EditText.class::isInstance)).setText("70");
        SettingsScreenTest.findByText(prefixDialog.getWindow().getDecorView(), LocalizedStrings.getInstance(app).save).performClick();

        // Position 3 opens the single-number dialog; the number typed here takes the default
        // Danish code.
        chooseAddMenuItem(block, 3);
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        ((EditText) Views.find(numberDialog.getWindow().getDecorView(), EditText.class::isInstance)).setText("12345678");
        SettingsScreenTest.findByText(numberDialog.getWindow().getDecorView(), LocalizedStrings.getInstance(app).saveText).performClick();

        // Entries are listed in the order they were added, and neither has a name, hence "null".
        assertEquals(Arrays.asList("46;70;null", "45;12345678;null"), Calldorado.getBlockEntries(app));
        // "+46701234567" is blocked because its dial code is 46 and its national part starts with
        // "70".
        assertTrue(Calldorado.isNumberBlocked(app, "+46701234567"));

        // The "my blocked" row starts BlockedNumberActivity, which is built from the intent that
        // was captured.
        block.findViewById(R.id.my_blocked).findViewById(R.id.root).performClick();
        BlockedNumberActivity blocked = Robolectric.buildActivity(BlockedNumberActivity.class,
                shadowOf(block).getNextStartedActivity()).setup().get();
        RecyclerView list = laidOut(blocked.findViewById(R.id.recycler_view));
        assertEquals(2, list.getAdapter().getItemCount());
        // Cancelling row 0 removes the first entry, the Swedish prefix, and leaves the number.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_blocked_cancel).performClick();
        assertEquals(Arrays.asList("45;12345678;null"), Calldorado.getBlockEntries(app));
    }

    @Test
    public void callLogScreenBlocksAndUnblocksTheCaller() {
        // Two call-log rows: a named missed call from +45, and an incoming call whose number is
        // "-1".
        MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE});
        calls.addRow(new Object[]{1, "Shop", 2000L, "+4587654321", CallLog.Calls.MISSED_TYPE});
        calls.addRow(new Object[]{2, null, 1000L, "-1", CallLog.Calls.INCOMING_TYPE});
        // Registering the provider under CallLog.AUTHORITY makes the screen's call-log query
        // return this cursor.
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY).get().cursor = calls;
        // Without this permission the screen would have no grant to read the call log.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();

        // Position 1 of the add popup starts the call-log screen rather than opening a dialog.
        chooseAddMenuItem(block, 1);
        Intent intent = shadowOf(block).getNextStartedActivity();
        BlockFromCallLogActivity callLog = Robolectric.buildActivity(BlockFromCallLogActivity.class, intent).setup().get();
        RecyclerView list = laidOut(callLog.findViewById(R.id.recycler_view));
        assertEquals("the hidden caller is left out", 1, list.getAdapter().getItemCount());

        // Tapping the row blocks the caller: "+4587654321" is split into 45 and 87654321, and the
        // cached name "Shop" is kept.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Arrays.asList("45;87654321;Shop"), Calldorado.getBlockEntries(app));
        // A second tap on the same row unblocks it, so the row toggles.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Calldorado.getBlockEntries(app).isEmpty());
    }

    /** No SIM country and a locale without one: a local caller is blocked with an empty dial code. */
    @Test
    @Config(qualifiers = "en")
    public void callLogScreenBlocksALocalCallerWithoutSimCountry() {
        // With the SIM country emptied and the "en" qualifier, there is no country to take a dial
        // code from.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("");
        MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE});
        calls.addRow(new Object[]{1, null, 1000L, "87654321", CallLog.Calls.INCOMING_TYPE});
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY).get().cursor = calls;
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();

        chooseAddMenuItem(block, 1);
        BlockFromCallLogActivity callLog = Robolectric.buildActivity(BlockFromCallLogActivity.class,
                shadowOf(block).getNextStartedActivity()).setup().get();
        laidOut(callLog.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The result is an empty dial code before the first separator: ";87654321;null".
        assertEquals(Arrays.asList(";87654321;null"), Calldorado.getBlockEntries(app));
    }

    /** The "add manually" popup: the item at this position, as a tap on it. */
    private static void chooseAddMenuItem(BlockActivity block, int position) {
        // Opens the popup through the "manual numbers" row, then taps the item at the given
        // position.
        block.findViewById(R.id.manual_numbers).findViewById(R.id.root).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) Views.find(popup.getContentView(), ListView.class::isInstance);
        items.performItemClick(null, position, items.getItemIdAtPosition(position));
        // Idling the main looper runs the work the tap posted, such as showing a dialog or
        // starting an activity, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the name into the picker's search and waits for the filtered list before tapping its
     * first row.
     */
    private static void pickCountry(String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SearchView) picker.findViewById(R.id.toolbar_search)).setQuery(name, false);
        RecyclerView countries = picker.findViewById(R.id.recycler_view);
        // Up to 100 rounds of idling and yielding, until exactly one country is left; if the count
        // never reaches one, row 0 is tapped anyway.
        for (int i = 0; i < 100 && countries.getAdapter().getItemCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        laidOut(countries).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so without this,
     * findViewHolderForAdapterPosition would return null. A fixed 1080 by 2000 size is enough for
     * the rows these tests tap.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The phone's call log, holding the rows a test puts in. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Set by the test after the provider is created; until then it is null.
         */
        Cursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same cursor, whatever the URI, projection, selection or order.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
