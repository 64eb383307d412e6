/*
 * Handles package-removed and data-cleared broadcasts and forwards any other action to
 * nextReceiver when one is set. For the two data-cleared actions it appends the "packageName"
 * extra to the host app config's change list and bumps its counter. Every handled path that
 * reaches the end sends pending configs through ConfigSender.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import core.AppLog;
import app.core.ClientPackages;
import app.core.ConfigSender;

import com.calldorado.configs.Configs;

import java.util.ArrayList;

public class PackageRemovedReceiver extends AbstractReceiver {
    private static final String TAG = "B99";

    public PackageRemovedReceiver(Context context) {
        super(context);
    }

    private void sendCleanupEvent() {
        ConfigSender cfgSender = new ConfigSender();
        cfgSender.sendPending(this.context);
    }

    @Override
    public void handleIntent(Intent i) {
        try {
            // These are the same four actions ActionReceiver maps to this class, so an instance
            // built there does not take the forwarding branch.
            if (!i.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) &&
                    !i.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) &&
                    !i.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED) &&
                    !i.getAction().equals("com.calldorado.android.intent.DATA_CLEARED")) {
                if (this.nextReceiver != null) this.nextReceiver.handleIntent(i);
                return;
            }
            AppLog.logDebug(TAG, " processing intent ... " + i.getAction());
            this.intent = i;
            if (i.getAction().equals("com.calldorado.android.intent.DATA_CLEARED") ||
                    i.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                try {
                    Configs cfg = this.app.getConfigs();
                    String packageName = i.getStringExtra("packageName");
                    // This return leaves handleIntent itself, so a missing package name also skips
                    // sendCleanupEvent.
                    if (packageName == null) return;
                    // The impersonated package is never added to the change list, and the cleanup
                    // event is skipped for it as well.
                    if (packageName.equals(cfg.getClientConfig().getImpersonatedPackage())) return;
                    ClientPackages changeList = cfg.getHostAppConfig().getChangeList();
                    // A missing list or package array starts empty. For example, cclid 4 with
                    // ["a"] plus package "b" becomes cclid 5 with ["a","b"]. Duplicates are not
                    // checked, so the same package can be added twice.
                    changeList = changeList == null ? new ClientPackages() : changeList;
                    changeList.setCclid(changeList.getCclid() + 1);
                    ArrayList<String> packages = changeList.getPackages();
                    packages = packages == null ? new ArrayList<>() : packages;
                    packages.add(packageName);
                    changeList.setPackages(packages);
                    cfg.getHostAppConfig().setChangeList(changeList);
                } catch (Exception e) {
                    // A failure while updating the change list is only printed, and
                    // sendCleanupEvent still runs afterwards.
                    e.printStackTrace();
                }
            }
            this.sendCleanupEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
