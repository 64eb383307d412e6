/*
 * Decides whether the client must request fresh configuration, and triggers the request.
 * sendPending first sends the host package info when present, constructs a PacemakerBroadcaster,
 * and then runs checkForSend with the producer label "protection".
 */
package app.core;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.UpgradeUtil;

public class ConfigSender {
    private static final String tag = "yJG";

    public void sendPending(Context context) {
        ApiPackage ap = CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getPackageInfo();
        if (ap != null) {
            new ProtectionSender().send(context, ap);
        }

        new PacemakerBroadcaster(context, tag);

        checkForSend(context, "protection");
    }

    public void checkForSend(Context context, String producer) {
        Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();

        Logger.logDebug(tag, "checkForSend cfg.getSSTID(): "
                + cfg.getCommunicationConfig().getSstid() + ", cfg.getCSTID(): "
                + cfg.getCommunicationConfig().getCstid() + ", cfg.getSCLID(): "
                + cfg.getCommunicationConfig().getSclid());


        // A request goes out when the server settings id differs from the client one. Failing
        // that, it goes out when a change list exists and the server change list id differs from
        // its own. Matching ids send nothing, and each call makes at most one request.
        if (cfg.getCommunicationConfig().getSstid() != cfg.getCommunicationConfig().getCstid()) {
            Logger.logDebug(tag, "checkForSend server settings != client settings");
            sendConfigRequest(context, producer);
        } else if (cfg.getHostAppConfig().getChangeList() != null && cfg.getCommunicationConfig().getSclid()
                != cfg.getHostAppConfig().getChangeList().getCclid()) {
            Logger.logDebug(tag, "checkForSend server changelist != client changelist");
            sendConfigRequest(context, producer);
        }
    }

    public void sendConfigRequest(Context context, String producer) {
        UpgradeUtil.configRequest(context, producer);
    }
}
