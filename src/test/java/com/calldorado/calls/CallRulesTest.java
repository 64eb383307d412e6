package com.calldorado.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CallLogDbHelper;
import app.core.PhoneState;

import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Rules the call path rests on that the call tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /** The after-call opened from a notification rebuilds the call from PhoneState.toString(): the numbers come back without the quotes toString puts around them. */
    @Test
    public void phoneStateTextGivesBackTheNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        PhoneState call = new PhoneState(context);
        call.setPhoneNumber("+4570121314");
        call.setFormattedNumber("+45 70 12 13 14");
        PhoneState restored = PhoneState.fromString(call.toString(), context);
        assertEquals("+4570121314", restored.getPhoneNumber());
        assertEquals("+45 70 12 13 14", restored.getFormattedNumber());
    }

    /** The call-log card's timestamps are milliseconds: a number last stamped 30 days ago is older than a day and was not shown within the last 30 minutes. */
    @Test
    public void callLogCardTimesSpanMoreThan24Days() {
        CallLogDbHelper log = CallLogDbHelper.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis(), monthAgo = now - 30 * 86_400_000L;
        log.insertCallLog("+4522334455", 3, monthAgo, monthAgo, "Anna Jensen");
        assertTrue(log.isOlderThanDay("+4522334455", now));
        assertFalse(log.isShownOnAfterCallInRange("+4522334455", now));
    }

    /** A caller found in the contacts is an Item holding the Contact: it passes as a Serializable extra does. */
    @Test
    public void contactItemSerializes() throws Exception {
        Item item = new Item();
        item.getContacts().add(new Contact(7, 8, "Anna Jensen", "anna", "+4522334455"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(item);
        Item copy = (Item) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("anna", copy.getContacts().get(0).getLookupKey());
    }
}
