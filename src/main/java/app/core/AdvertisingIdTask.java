/*
 * Fetches the device's advertising identifier off the main thread and hands it to a listener. The
 * caller builds the task with a context and a listener and executes it. doInBackground queries
 * Play services, and onPostExecute passes the result, which may be null, back on the main thread.
 */
package app.core;

import android.content.Context;
import android.content.ReceiverCallNotAllowedException;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {

    private static final String TAG = AdvertisingIdTask.class.getSimpleName();
    public interface AdvertisingIdListener {
        void onAdvertisingIdReceived(AdvertisingIdClient.Info result);
    }

    private Context context;
    private AdvertisingIdListener listener;

    public AdvertisingIdTask(Context context, String from, AdvertisingIdListener adil){
        this.context = context;
        this.listener = adil;
        AppLog.logDebug(TAG, "contstructed from = "+from);
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... voids) {
        AppLog.logDebug(TAG, "doInBackground()");
        // Stays null when any of the four caught exceptions occurs, such as Play services being
        // absent or the call coming from a broadcast receiver, so a failure reaches the listener
        // as a null result.
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (ReceiverCallNotAllowedException e){
            e.printStackTrace();
        }

        return idInfo;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info idInfo) {
        AppLog.logDebug(TAG, "onPostExecute()");
        super.onPostExecute(idInfo);
        // Called unconditionally, so the listener must be non-null and must handle a null info.
        listener.onAdvertisingIdReceived(idInfo);
    }
}
