/*
 * WorkManager worker that reads a phone number and search flags from its input data and starts a
 * search through CalldoradoCommunicationWorker. enqueueSearch checks the shared
 * AbstractReceiver.searchRunning flag and calls enqueueSearchWork, which builds a one-time request
 * with the keys doWork reads. runSearch encrypts the number with a fresh IV, Base64-encodes it,
 * then decodes and decrypts it before passing the text on. doWork always reports success, even
 * when the number is missing or a step fails.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationWorker;

import kotlin.coroutines.Continuation;

public class SearchReceiverWorker extends CoroutineWorker {

    private static final String TAG = SearchReceiverWorker.class.getSimpleName();

    private final Context context;

    public SearchReceiverWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        runSearch(getInputData());
        return Result.success();
    }

    private void runSearch(Data data) {
        try {
            String phoneNumber = data.getString("phoneNumber");
            // These keys and defaults must match those written by enqueueSearchWork; a missing
            // flag reads as false.
            boolean isAb = data.getBoolean("isAb", false);
            boolean isManualSearch = data.getBoolean("isManualSearch", false);
            boolean isSearchFromWic = data.getBoolean("isSearchFromWic", false);
            // A missing number ends the work before searchRunning is set.
            if (phoneNumber == null) {
                return;
            }
            // Set here as well, which covers work enqueued directly through enqueueSearchWork
            // without the enqueueSearch guard.
            AbstractReceiver.searchRunning = true;

            // Encrypt
            byte[] iv = EncryptionUtil.generateIv();
            // The same IV is kept in this local and reused for decrypt, so the round trip depends
            // on both calls seeing one IV.
            byte[] encrypted = EncryptionUtil.encrypt(phoneNumber.getBytes(), iv);

            String encryptedEncoded = Base64Util.encodeBytes(encrypted);
            // A null from encoding ends the work quietly; no search starts.
            if (encryptedEncoded == null) {
                return;
            }

            // Decrypt
            byte[] bytes = Base64Util.decode(encryptedEncoded.getBytes("UTF-8"));
            // Decodes the string produced just above, giving back the encrypted bytes for decrypt.
            if (bytes == null) {
                return;
            }
            String decryptedText = EncryptionUtil.decrypt(bytes, iv);

            // A null result from decrypt means no search request is started.
            if (decryptedText != null) {
                AppLog.logDebug(TAG, "starting search request   manualSearch: " + isManualSearch);
                startSearchWorker(decryptedText, isAb, isManualSearch, isSearchFromWic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSearchWorker(final String phoneNumber, final boolean isAb,
                                  final boolean isManualSearch, final boolean isSearchFromWic) {
        // The manual-search flag is stored in the communication config before the worker starts,
        // as well as sent as an extra.
        CalldoradoApplication.getInstance(this.context).getConfigs().getCommunicationConfig().setManualSearch(isManualSearch);
        Intent intent = new Intent();
        // The "search" bundle from UpgradeUtil forms the base extras; the phone number and flags
        // are added on top, and "from" marks where the request came from.
        intent.putExtras(UpgradeUtil.createBundle(this.context, "search"));
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("isAb", isAb);
        intent.putExtra("manualSearch", isManualSearch);
        intent.putExtra("from", "SearchReceiver");
        intent.putExtra("searchFromWic", isSearchFromWic);

        CalldoradoCommunicationWorker.Companion.startWorker(this.context, intent);
    }

    public static void enqueueSearch(Context context, String phoneNumber, boolean isAb) {
        // Enqueues only when no search is flagged as running, and marks one as running first.
        // Manual and WIC flags are always false on this path.
        if (context != null && !AbstractReceiver.searchRunning) {
            AbstractReceiver.searchRunning = true;
            enqueueSearchWork(context, phoneNumber, isAb, false, false);
        }
    }

    /**
     * Has no searchRunning guard. Each call enqueues a separate request, so repeated calls are not
     * merged.
     */
    public static void enqueueSearchWork(Context context, String phoneNumber, boolean isAb,
                                         boolean isManualSearch, boolean isSearchFromWic) {
        Data.Builder data = new Data.Builder();
        data.putString("phoneNumber", phoneNumber);
        data.putBoolean("isAb", isAb);
        data.putBoolean("isManualSearch", isManualSearch);
        data.putBoolean("isSearchFromWic", isSearchFromWic);

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SearchReceiverWorker.class)
                .setInputData(data.build())
                .build();

        WorkManager.getInstance(context).enqueue(request);
    }

}
