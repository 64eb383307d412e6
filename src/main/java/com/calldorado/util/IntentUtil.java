package com.calldorado.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import app.core.AppLog;

import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Email;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Intents the SDK starts for the user (call, contacts, settings, share, links) and the events it
 * hands to the host app's Firebase.
 */
public class IntentUtil {

    private static final String TAG = "IntentUtil";

    /**
     * Where an event sent by sendFirebaseEventIfPossible belongs: Firebase analytics or the crash
     * reporting log.
     */
    public enum EXTERNAL_BROADCAST_TYPE {
        firebase, crashlytics
    }

    /**
     * Logs event, with info and the type as parameters, to the host app's Firebase. Nothing is sent
     * when the host has not initialised Firebase.
     */
    public static void sendFirebaseEventIfPossible(Context context, String event, EXTERNAL_BROADCAST_TYPE type, String info) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            AppLog.logDebug(TAG, "Firebase is not initialised in the app, event not sent: " + event);
            return;
        }
        Bundle params = new Bundle();
        params.putString("type", type.name());
        params.putString("info", info);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
        AppLog.logDebug(TAG, "Firebase event sent: " + event + ", type = " + type + ", info = " + info);
    }

    /**
     * Places a call to number; the listener is told on the main thread once the call intent has
     * been handed to the system.
     */
    public static void callIntent(Context context, String number, GenericCompletedListener listener) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(intent));
        }
    }

    /**
     * Opens the system's details screen of this app, where its permissions are granted.
     */
    public static void goToSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens Google's ad settings (advertising ID, personalised ads).
     */
    public static void takeUserToGoogleAdSettings(Activity activity) {
        try {
            activity.startActivity(new Intent("com.google.android.gms.settings.ADS_PRIVACY"));
        } catch (ActivityNotFoundException e) {
            AppLog.logError(TAG, "No Google ad settings screen on this device");
        }
    }

    public static void shareIntent(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void launchUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getGooglePlayUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * Opens the contacts app's new-contact screen filled with the item's name, numbers, e-mails and
     * first address; the result comes back to activity under requestCode.
     */
    public static void addContactIntentInsert(Activity activity, Item item, int requestCode) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putContactData(intent, item);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Edits the contact saved under baseNumber; when there is none, lets the user pick a contact to
     * add the item's data to, or create a new one. The result comes back under requestCode.
     */
    public static void editContactIntent(Activity activity, Item item, String baseNumber, int requestCode) {
        Contact contact = TextUtils.isEmpty(baseNumber) ? null
                : ContactApi.getApi().getContactByPhone(activity, baseNumber);
        Intent intent;
        if (contact != null) {
            intent = new Intent(Intent.ACTION_EDIT);
            // getContactByPhone builds the contact with its lookup key in the displayName slot and
            // its name in the lookupKey slot, the way every reader of a Contact takes them.
            intent.setDataAndType(ContactsContract.Contacts.getLookupUri(contact.getContactId(), contact.getDisplayName()),
                    ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // Returns to the SDK's screen, not to the contacts app, once the edit is saved.
            intent.putExtra("finishActivityOnSaveCompleted", true);
        } else {
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            putContactData(intent, item);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static void putContactData(Intent intent, Item item) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getName())) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, item.getName());
        }
        ArrayList<ContentValues> data = new ArrayList<>();
        if (item.getPhones() != null) {
            for (Phone phone : item.getPhones()) {
                String number = TextUtils.isEmpty(phone.getRawNumber()) ? phone.getFormattedNumber() : phone.getRawNumber();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                data.add(row);
            }
        }
        if (item.getEmails() != null) {
            for (Email email : item.getEmails()) {
                if (TextUtils.isEmpty(email.getAddress())) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getAddress());
                data.add(row);
            }
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        if (item.hasAddresses()) {
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, Item.firstAddressLine(item));
        }
    }
}
