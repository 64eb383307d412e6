/*
 * Records a spam report. doWork reads the screen type, number and spam status from the input data.
 * recordSpamEvent stores an EventModel with the SPAM action and the current UTC time in
 * EventRepository, then starts CalldoradoCommunicationWorker with a "spam-add" bundle. The work
 * always reports success.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationWorker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import kotlin.coroutines.Continuation;

public class SpamReceiverWorker extends CoroutineWorker {

    private final Context context;

    public SpamReceiverWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        Data data = getInputData();

        // A missing screen type defaults to 0, which maps to COMPLETED; the number and status may
        // be null and are stored as given.
        int screenTypeInt = data.getInt("screen_type", 0);
        String number = data.getString("spam-number");
        String spamStatus = data.getString("spam-status");

        recordSpamEvent(screenTypeInt, number, spamStatus);
        return Result.success();
    }

    private void recordSpamEvent(int screenTypeInt, String number, String spamStatus) {
        // Cloned so that setting the time zone does not change the shared DATE_FORMAT instance.
        SimpleDateFormat dateFormat = (SimpleDateFormat) EventModel.DATE_FORMAT.clone();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = dateFormat.format(Calendar.getInstance().getTime());

        EventModel.EventScreen screenType;
        // Mapping: 1 is SEARCH, 3 MISSED, 4 REDIAL, 5 AUTOSUGGEST and 6 UNKNOWN; 0, 2 and every
        // other value become COMPLETED.
        switch (screenTypeInt) {
            case 1:
                screenType = EventModel.EventScreen.SEARCH;
                break;
            case 3:
                screenType = EventModel.EventScreen.MISSED;
                break;
            case 4:
                screenType = EventModel.EventScreen.REDIAL;
                break;
            case 5:
                screenType = EventModel.EventScreen.AUTOSUGGEST;
                break;
            case 6:
                screenType = EventModel.EventScreen.UNKNOWN;
                break;
            default:
                screenType = EventModel.EventScreen.COMPLETED;
                break;
        }

        // The event is stored before the communication worker starts, and an exception here is not
        // caught inside this method.
        EventRepository.getInstance(context).insertEvent(
                new EventModel(screenType, false, false,
                        false, EventModel.EventAction.SPAM,
                        date, spamStatus, number));

        Bundle bundle = UpgradeUtil.createBundle(this.context, "spam-add");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("from", "SpamReceiver");
        // A failure to start the worker is only printed; the event has already been stored.
        try {
            CalldoradoCommunicationWorker.Companion.startWorker(this.context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
