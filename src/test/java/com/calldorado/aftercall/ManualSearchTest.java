/*
 * Drives Calldorado.search end to end against a StubBackend under Robolectric, and holds three
 * checks. The first is the loading screen handing over to the after-call screen with manual-search
 * extras. The second is the stored reply surviving a JSON round trip. The third is a host listener
 * recording callbacks for a known, an unknown and a last-searched number. Each test assigns
 * backend as its first step, and the @After method stops it.
 */
package com.calldorado.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.LoadingActivity;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.ui.aftercall.CallerIdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.StubBackend;

/** Manual search through the loading screen to the after-call screen; the parsed reply; its header. */
@RunWith(RobolectricTestRunner.class)
public class ManualSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @After
    public void stop() {
        // Runs after each test whether it passed or failed, so the test must have assigned backend
        // before anything else.
        backend.stop();
    }

    @Test
    public void searchShowsLoadingThenTheCallerFromTheServer() throws Exception {
        backend = SdkTestEnv.startBackend();
        // The search needs a started SDK; searchBeforeStartReportsFailure shows the listener's
        // answer without this step.
        SdkTestEnv.startAccepted();
        Calldorado.search(app, new CDOPhoneNumber("+4570121314"));
        Intent loading = Aftercall.nextStarted(LoadingActivity.class);
        // setup() runs the activity's lifecycle through to resumed; the after-call intent and the
        // finishing check are only taken after that.
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();

        Intent callerId = Aftercall.nextStarted(CallerIdActivity.class);
        assertTrue(loadingActivity.isFinishing());
        // Matches the digits by suffix, so the check holds whether the number reaches the backend
        // with or without its +45 prefix.
        assertTrue(backend.commands().stream().anyMatch(c -> c.has("search")
                && c.getAsJsonObject("search").get("phone").getAsString().endsWith("70121314")));
        assertTrue(callerId.getBooleanExtra("manualSearch", false));
        assertEquals("+4570121314", callerId.getStringExtra("searchNumber"));

        // The reply parsed into the search model, and kept through its JSON form (notification path)
        Search stored = CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig().getSearch();
        // Serialising and parsing the stored Search again makes any field lost in the JSON form
        // fail the item and address checks below.
        Search search = Search.fromJson(new JSONObject(Search.toJson(stored).toString()));
        Item item = Search.getFirstItem(search);
        assertEquals("Harbour Pizza", item.getName());
        assertFalse(item.getSpam());
        // The check is by suffix, so any prefix before the digits, such as a plus sign, is
        // accepted.
        assertTrue(item.getPhones().get(0).getFormattedNumber().endsWith("4570121314"));
        Address address = item.getAddresses().get(0);
        assertEquals("Copenhagen", address.getCity());
        assertEquals("1058", address.getZip());

        // The screen is opened from the captured intent and finished before the listener searches
        // below start new ones.
        CallerIdActivity activity = Aftercall.open(callerId);
        assertEquals("Harbour Pizza", ((TextView) activity.findViewById(R.id.contact_name_mini)).getText().toString());
        activity.finish();

        // The host's listener hears success or failure; a number the server doesn't know still opens the screen.
        List<String> calls = new CopyOnWriteArrayList<>();
        CDOSearchProcessListener listener = recording(calls);
        Calldorado.search(app, new CDOPhoneNumber("+4522334455"), listener);
        SdkTestEnv.await("success", () -> calls.contains("success"));
        // "sent" must be the first entry, so onSearchSent has to arrive before onSearchSuccess.
        assertEquals("sent", calls.get(0));
        Aftercall.nextStarted(CallerIdActivity.class);

        calls.clear();
        Calldorado.search(app, new CDOPhoneNumber("+4511112222"), listener);
        // The backend has no result for this number: the listener gets the error string and no
        // success, yet an after-call intent carrying the number is still started.
        SdkTestEnv.await("failure", () -> calls.contains("ERROR_SERVER_NO_RESULT"));
        assertFalse(calls.contains("success"));
        assertEquals("+4511112222", Aftercall.nextStarted(CallerIdActivity.class).getStringExtra("searchNumber"));

        // showLastCallScreen, from the host's application context, opens the after-call screen of the last search.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        Calldorado.search(app, new CDOPhoneNumber("+12025550143"), listener);
        SdkTestEnv.await("the result", () -> calls.contains("success"));
        // Drops the activity starts queued by the search, so the next CallerIdActivity intent
        // taken comes from showLastCallScreen.
        shadowOf(app).clearNextStartedActivities();

        Calldorado.showLastCallScreen(app);
        Intent intent = Aftercall.nextStarted(CallerIdActivity.class);
        assertTrue(intent.getBooleanExtra("triggerAcFromHost", false));
        CallerIdActivity lastCall = Aftercall.open(intent);
        assertEquals("Lincoln Dental Clinic", ((TextView) lastCall.findViewById(R.id.contact_name_mini)).getText().toString());
    }

    /** A search before the SDK has started tells the host's listener that it failed. */
    @Test
    public void searchBeforeStartReportsFailure() throws Exception {
        backend = SdkTestEnv.startBackend();
        List<String> calls = new CopyOnWriteArrayList<>();
        Calldorado.search(app, new CDOPhoneNumber("+4570121314"), recording(calls));
        // Checked without waiting, so the failure must reach the listener before search returns,
        // and as the only entry: no "sent" comes first.
        assertEquals(Collections.singletonList("Please initialize before searching"), calls);
    }

    /** A host's search listener that records "sent", "success" or the failure's error, in order. */
    private static CDOSearchProcessListener recording(List<String> calls) {
        // Appends one string per callback in arrival order: success collapses matchFound to
        // "success", failures add their error text, and text changes are ignored.
        return new CDOSearchProcessListener() {
            @Override
            public void onSearchSent() {
                calls.add("sent");
            }

            @Override
            public void onSearchSuccess(boolean matchFound) {
                calls.add("success");
            }

            @Override
            public void onSearchFailed(String error) {
                calls.add(error);
            }

            @Override
            public void onTextChanged(String text) {
            }
        };
    }
}
