/*
 * Base type for the handlers that ActionReceiver builds per broadcast. Each handler gets the
 * context and the application singleton at construction and processes the intent in handleIntent.
 * The static pool, lock and searchRunning flag are shared by all subclasses and threads.
 * nextReceiver lets a handler pass on an intent it does not process.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import app.core.LockWaitThreadList;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.UpgradeUtil;

import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractReceiver {
    protected static final LockWaitThreadList pool = new LockWaitThreadList();
    public static final ReentrantLock lock = new ReentrantLock();

    /**
     * Volatile so that a value written on a worker thread is seen by enqueueSearch on any other
     * thread.
     */
    public static volatile boolean searchRunning = false;

    protected Context context;
    protected CalldoradoApplication app;
    protected Intent intent;

    protected AbstractReceiver nextReceiver;

    public AbstractReceiver(final Context context) {
        this.context = context;
        // Looked up through the application context, so each handler refers to the same
        // application-wide instance.
        this.app = CalldoradoApplication.getInstance(context.getApplicationContext());
    }

    protected static void resumeInit(final Context c, final Intent i) {
        UpgradeUtil.resumeInit(c, i);
    }

    protected void resumeUpgrade() {
        UpgradeUtil.resumeUpgrade(this.context);
    }

    public abstract void handleIntent(Intent intent);
}
