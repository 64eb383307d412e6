package com.calldorado.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ads.AdTestSupport;
import com.calldorado.android.R;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.SmsMessageViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderBroadcastReceiver;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderViewPage;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

import androidx.viewpager.widget.ViewPager;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.JsonPrimitive;

import app.core.NoteItem;
import app.core.NoteList;

import core.LocalizedStrings;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.StubBackend;

/**
 * The after-call screen opened at a call's end before the lookup answered, its pager with the
 * host's views, the rate card's review to the server through the event store, the
 * reminder page and its alarm notification and the quick-SMS page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AftercallScreenTest.SplittingSmsManager.class)
public class AftercallScreenTest {
    private static final String NUMBER = "+4570121314";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> hostCalls = new CopyOnWriteArrayList<>();
    private StubBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aftercallShowsTheCallerAndItsPagesWork() throws Exception {
        backend = SdkTestEnv.startBackend();
        backend.setConfig("force-default-ui", new JsonPrimitive(false));
        SdkTestEnv.startAccepted();
        CalldoradoFeatureView hostFeature = new CalldoradoFeatureView(app) {
            @Override
            public View getRootView() {
                return new android.widget.FrameLayout(app);
            }

            @Override
            public Drawable getIcon() {
                return new ColorDrawable();
            }

            @Override
            public boolean isActionTab() {
                return false;
            }
        };
        Calldorado.setFeatureView(app, hostFeature);
        Calldorado.setAftercallCustomView(app, new CalldoradoCustomView(app) {
            @Override
            public void executeOnResume() {
                hostCalls.add("resumed");
            }
        });
        // The call that just ended (the phone-state receiver's part); its lookup has not answered yet.
        CalldoradoApplication.getInstance(app).getPhoneState().setPhoneNumber(NUMBER);
        CallerIdActivity activity = Aftercall.open(new Intent(app, CallerIdActivity.class));
        assertTrue(hostCalls.contains("resumed"));

        // The lookup's answer refreshes the header
        SearchReceiverWorker.enqueueSearch(app, NUMBER, false);
        TextView name = activity.findViewById(R.id.contact_name_mini);
        SdkTestEnv.await("the header refresh", () -> "Harbour Pizza".contentEquals(name.getText()));

        // The pages the config lists, with the host's feature view among them
        List<CalldoradoFeatureView> pages = ((WicAftercallViewPager) activity.findViewById(R.id.aftercall_view_pager)).getPages();
        assertTrue(pages.contains(hostFeature));
        CardsViewPage cards = find(pages, CardsViewPage.class);
        ReminderViewPage reminder = find(pages, ReminderViewPage.class);
        SmsMessageViewPage sms = find(pages, SmsMessageViewPage.class);

        // Rating the business sends a review event with the next request; the store is emptied
        View cardsRoot = laidOut(cards.getRootView());
        Aftercall.tap(cardsRoot, LocalizedStrings.getInstance(app).rateCardTitle);
        Dialog rating = ShadowDialog.getLatestDialog();
        Aftercall.tap(rating.getWindow().getDecorView(), LocalizedStrings.getInstance(app).submitText.toUpperCase(Locale.getDefault()));
        SdkTestEnv.await("the review", () -> backend.events().stream().anyMatch(e -> "review".equals(e.get("action"))));
        Map<String, String> review = backend.events().stream().filter(e -> "review".equals(e.get("action"))).findFirst().get();
        assertTrue(review.get("phone").endsWith("70121314"));
        assertEquals("true", review.get("business"));
        SdkTestEnv.await("the store emptied", () -> EventRepository.getInstance(app).getAllEventsAsList().isEmpty());

        // A new reminder sets an alarm; the alarm posts the reminder notification that opens the after-call screen
        View reminderRoot = laidOut(reminder.getRootView());
        reminderRoot.findViewById(R.id.create_new).performClick();
        ((EditText) reminderRoot.findViewById(R.id.et_title)).setText("Order pizza");
        reminderRoot.findViewById(R.id.save_btn).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ReminderBroadcastReceiver().onReceive(app, fired);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> ReminderBroadcastReceiver.CHANNEL_ID.equals(n.getChannelId())).findFirst().get();
        assertEquals("Order pizza", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CallerIdActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With SEND_SMS granted a suggestion goes straight to the caller
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        laidOut(sms.getRootView()).findViewById(R.id.cdo_sms_message_suggestion_1_iv).performClick();
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress().endsWith("70121314"));
    }

    /** A written review: the rating dialog's CANCEL opens the feedback dialog, whose SEND sends the text. */
    @Test
    public void feedbackDialogSendSendsTheWrittenReview() throws Exception {
        startForTheLastCall();
        CallerIdActivity activity = Aftercall.open(new Intent(app, CallerIdActivity.class));
        SearchReceiverWorker.enqueueSearch(app, NUMBER, false);
        TextView name = activity.findViewById(R.id.contact_name_mini);
        SdkTestEnv.await("the header refresh", () -> "Harbour Pizza".contentEquals(name.getText()));
        View cardsRoot = laidOut(find(((WicAftercallViewPager) activity.findViewById(R.id.aftercall_view_pager)).getPages(),
                CardsViewPage.class).getRootView());

        Aftercall.tap(cardsRoot, LocalizedStrings.getInstance(app).rateCardTitle);
        Aftercall.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocalizedStrings.getInstance(app).cancelText);
        View feedback = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) Views.find(feedback, v -> v instanceof EditText)).setText("Delicious");
        Aftercall.tap(feedback, LocalizedStrings.getInstance(app).sendText);
        SdkTestEnv.await("the written review", () -> backend.events().stream().anyMatch(e -> "Delicious".equals(e.get("review"))));
    }

    /** A reminder due tomorrow is labelled tomorrow on the reminder page, in English and in the languages with a table. */
    @Test
    public void reminderDueTomorrowReadsTomorrow() throws Exception {
        startForTheLastCall();
        View reminderRoot = reminderPage();
        reminderRoot.findViewById(R.id.create_new).performClick();
        ((WheelPicker) reminderRoot.findViewById(R.id.date_picker)).setSelectedItemPosition(1); // the next day
        reminderRoot.findViewById(R.id.save_btn).performClick();
        assertNotNull(Views.withText(laidOut(reminderRoot), "Tomorrow"));
        // the tables name that day under three names: tomorrow (da), tomorrowLabel (pl), labelTomorrow (ro)
        for (String[] language : new String[][]{{"da", "I morgen"}, {"pl", "Jutro"}, {"ro", "M\u00e2ine"}}) {
            RuntimeEnvironment.setQualifiers(language[0]);
            assertNotNull(language[0], Views.withText(reminderPage(), language[1]));
        }
    }

    /** A reminder kept from today's day of the year, a year ago, reads as its date, not as today. */
    @Test
    public void reminderFromAYearAgoIsNotToday() throws Exception {
        startForTheLastCall();
        Calendar date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_YEAR);
        date.add(Calendar.YEAR, -1);
        date.set(Calendar.DAY_OF_YEAR, day);
        new NoteList(app, "cdo_reminders_list").add(new NoteItem("Order pizza", date.getTimeInMillis(), 0, 1, false));
        TextView label = reminderPage().findViewById(R.id.cdo_reminder_adapter_date_text);
        assertNotEquals("Today", label.getText().toString());
    }

    /** The pager set up a second time shows one tab row and one pager, bound to the new pages. */
    @Test
    public void pagerSetUpAgainReplacesItsViews() throws Exception {
        startForTheLastCall();
        WicAftercallViewPager pager = Aftercall.open(new Intent(app, CallerIdActivity.class)).findViewById(R.id.aftercall_view_pager);
        int children = pager.getChildCount();
        pager.setup(1, CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig().getSearch(), null);
        assertEquals(children, pager.getChildCount());
        ViewPager viewPager = (ViewPager) Views.find(pager, v -> v instanceof ViewPager);
        assertEquals(pager.getPages().size(), viewPager.getAdapter().getCount());
    }

    /** The reminders the page stores come back in the same order, pinned ones still pinned, when the after-call screen opens again. */
    @Test
    public void storedRemindersKeepTheirOrder() throws Exception {
        backend = SdkTestEnv.startBackend();
        NoteList reminders = new NoteList(app, "cdo_reminders_list");
        reminders.add(new NoteItem("Order pizza", 1L, 0, 1, false));
        reminders.add(new NoteItem("Call back", 2L, 0, 2, true));
        assertEquals(2, new JSONArray(app.getSharedPreferences("cdo_pager", 0).getString("cdo_reminders_list", null)).length());
        NoteList reloaded = new NoteList(app, "cdo_reminders_list");
        assertEquals(2, reloaded.size());
        assertEquals("Call back", ((NoteItem) reloaded.get(0)).getTitle());
        assertEquals("Order pizza", ((NoteItem) reloaded.get(1)).getTitle());
        assertTrue(((NoteItem) reloaded.get(0)).isPinned());
    }

    /** The action carousel turned to edit once the caller is saved to the contacts is rebuilt in place, one row of cells. */
    @Test
    public void carouselTurnsToEditInPlace() throws Exception {
        backend = SdkTestEnv.startBackend();
        CarouselView carousel = new CarouselView(app);
        int cells = carousel.getCarouselItemList().size();
        carousel.changeContactToEdit();
        assertEquals(1, carousel.getChildCount());
        assertEquals(cells, ((ViewGroup) carousel.findViewById(R.id.carousel_container)).getChildCount());
    }

    /** Two reminders deleted one right after the other both lose their alarms. */
    @Test
    public void remindersDeletedInARowLoseTheirAlarms() throws Exception {
        startForTheLastCall();
        View reminderRoot = reminderPage();
        for (String title : new String[]{"Order pizza", "Call the shop"}) {
            reminderRoot.findViewById(R.id.create_new).performClick();
            ((EditText) reminderRoot.findViewById(R.id.et_title)).setText(title);
            reminderRoot.findViewById(R.id.save_btn).performClick();
        }
        assertEquals(2, reminderAlarms());
        androidx.recyclerview.widget.RecyclerView list = reminderRoot.findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            laidOut(reminderRoot);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cdo_reminder_adapter_delete_ic).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(0, reminderAlarms());
    }

    private long reminderAlarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> ReminderBroadcastReceiver.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .count();
    }

    /** Under the server's load type 3: the after-call screen runs its own waterfall and shows the ad it returned. */
    @Test
    public void loadType3AftercallShowsItsOwnWaterfallsAd() throws Exception {
        AdTestSupport.resetAdStandIns();
        backend = SdkTestEnv.startBackend();
        backend.setConfig("load-type", new JsonPrimitive(3));
        SdkTestEnv.startAccepted();
        CallerIdActivity activity = Aftercall.open(new Intent(app, CallerIdActivity.class));
        SdkTestEnv.await("the ad on screen", () -> Views.find(
                activity.findViewById(R.id.ad_container_ll), v -> v instanceof AdManagerAdView) != null);
    }

    /** The SDK started against the stub backend with its own after-call UI, the last call's number set. */
    private void startForTheLastCall() throws Exception {
        backend = SdkTestEnv.startBackend();
        backend.setConfig("force-default-ui", new JsonPrimitive(false));
        SdkTestEnv.startAccepted();
        CalldoradoApplication.getInstance(app).getPhoneState().setPhoneNumber(NUMBER);
    }

    /** The reminder page of a newly opened after-call screen, on screen. */
    private View reminderPage() {
        CallerIdActivity activity = Aftercall.open(new Intent(app, CallerIdActivity.class));
        return laidOut(find(((WicAftercallViewPager) activity.findViewById(R.id.aftercall_view_pager)).getPages(),
                ReminderViewPage.class).getRootView());
    }

    private static <T> T find(List<CalldoradoFeatureView> pages, Class<T> type) {
        return type.cast(pages.stream().filter(type::isInstance).findFirst().get());
    }

    /** The page on screen, as when the user swipes to it: attached to a window and laid out. */
    private static View laidOut(View page) {
        if (!page.isAttachedToWindow()) {
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(page);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Robolectric's SmsManager, which can't split a text without the phone's SMS service: one part. */
    @Implements(SmsManager.class)
    public static class SplittingSmsManager extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return new ArrayList<>(List.of(text));
        }
    }
}
