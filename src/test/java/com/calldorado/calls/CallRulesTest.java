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
}
