package com.calldorado.services.scraping;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import app.core.EventLogger;
import app.core.Logger;

/**
 * Started by CommunicationEndWorker when the server's search reply asks for scraping ("use-scrap")
 * and found no caller: extras "country", "prefix" and "number". The code base holds no scraping
 * sources (no ScrapingEntry is ever made), so each run ends at once without a result and reports
 * that on the scraping report broadcast (EventLogger.broadcastScrap).
 */
public class DataUtilityService extends Service {
    private static final String TAG = DataUtilityService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long start = System.currentTimeMillis();
        if (intent != null) {
            Logger.logDebug(TAG, "scraping " + intent.getStringExtra("number") + " in "
                    + intent.getStringExtra("country") + " (+" + intent.getStringExtra("prefix") + ")");
        }
        ArrayList<String> error = new ArrayList<>();
        error.add("no scraping sources");
        long now = System.currentTimeMillis();
        EventLogger.broadcastScrap(this, error, now - start, 0, now - start);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
