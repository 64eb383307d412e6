package app.core;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;

/**
 * Passes a package-info reply (ApiPackage: the apps on this device that carry the SDK, each with
 * its client id and pacemaker flag) on to those apps: each other app whose record has the pacemaker
 * flag gets the pacemaker broadcast, so that it checks its own settings with the server
 * (PacemakerReceiver).
 */
public class ProtectionSender {
    private static final String TAG = "ProtectionSender";

    public void send(Context context, ApiPackage apiPackage) {
        if (apiPackage == null) {
            return;
        }
        for (ClientRecord clientRecord : apiPackage.getItems()) {
            if (!clientRecord.isPacemaker() || context.getPackageName().equals(clientRecord.getName())) {
                continue;
            }
            Intent intent = new Intent(PacemakerBroadcaster.ACTION_PACEMAKER);
            intent.setPackage(clientRecord.getName());
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getDeviceId());
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", TAG);
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            AppLog.logDebug(TAG, "pacemaker to " + clientRecord.getName() + ", package " + apiPackage.getPkid());
            PacemakerBroadcaster.sendToReceivers(context, intent);
        }
    }
}
