/*
 * Checks, once the Play Store billing service is bound, whether the user owns any product listed
 * in the communication config, and turns ads off if so. onStartCommand loads the shared configs
 * and then binds. The connection callback stores the binder and runs queryPurchases straight away,
 * so configs must be loaded before binding. queryPurchases asks for in-app items first and asks
 * for subscriptions only when no listed product matched, writing each owned list to the debug
 * config. It then sets the ad flag, counts a purchase and sends a config request on a match, and
 * unbinds.
 */
package com.calldorado.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.core.ConfigSender;
import app.core.InAppBillingService;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import java.util.ArrayList;
import java.util.List;

public class GoogleSyncService extends Service {

	private static final String TAG = GoogleSyncService.class.getSimpleName();


	/**
	 * Set on connect and cleared on disconnect; when it is null the request calls throw, and the
	 * NullPointerException handlers absorb that.
	 */
	private InAppBillingService billingService;
	private List<String> productIds;

	private Configs configs = null;







	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = InAppBillingService.Stub.asInterface(service);
			queryPurchases();

		}
	};

	private void queryPurchases() {
		boolean hasBoughtSku = false;
		int response = 0;
		String ownedSkus = "";

		productIds = configs.getCommunicationConfig().getBillingInfoList();

		try {

			Bundle ownedItems = billingService.requestBundle(
					3, getPackageName(), "inapp", null);

			response = ownedItems.getInt("RESPONSE_CODE");
			Logger.logDebug(TAG, "response inapp = " + response + " : package = " + getPackageName());
			// Zero is the billing API's success code; on any other code the debug config is left
			// unchanged.
			if (response == 0) {
				ArrayList<String> ownedSkus_ = ownedItems.getStringArrayList(
						"INAPP_PURCHASE_ITEM_LIST");
				if (ownedSkus_ != null) {
					Logger.logDebug(TAG, "ownedSkus.size = " + ownedSkus_.size());
					StringBuilder ownedSkusStringBuilder = new StringBuilder();
					for (int i = 0; i < ownedSkus_.size(); ++i) {
						Logger.logDebug(TAG, "skuBought = " + ownedSkus_.get(i));
						// For owned items a and b the string becomes "a;\n" followed by "b;\n".
						ownedSkusStringBuilder.append(ownedSkus_.get(i)).append(";\n");
						for (String productId : productIds) {
							// The break leaves only the product loop, so every owned item still
							// reaches the debug string.
							if (ownedSkus_.get(i).equals(productId)) {
								hasBoughtSku = true;
								break;
							}
						}
					}
					ownedSkus = ownedSkusStringBuilder.toString();
				}

				// Lets set it in debug config to see what user owns
				configs.getDebugConfig().setOwnedItems(ownedSkus);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
		if (!hasBoughtSku) {
			String activeSkus = "";
			try {
				Bundle activeItems = billingService.requestBundle(3, getPackageName(),
						"subs", null);
				response = activeItems.getInt("RESPONSE_CODE");
				Logger.logDebug(TAG, "response subs = " + response + " : package = " + getPackageName());
				if (response == 0) {
					ArrayList<String> ownedSkus_ = activeItems.getStringArrayList(
							"INAPP_PURCHASE_ITEM_LIST");
					if (ownedSkus_ != null) {
						Logger.logDebug(TAG, "activeSubs.size = " + ownedSkus_.size());
						// activeSkus is still empty here, so the builder starts empty.
						StringBuilder ownedSkusStringBuilder = new StringBuilder(activeSkus);
						for (int i = 0; i < ownedSkus_.size(); ++i) {
							Logger.logDebug(TAG, "activeSubs = " + ownedSkus_.get(i));
							ownedSkusStringBuilder.append(ownedSkus_.get(i)).append(";\n");
							for (String productId : productIds) {
								if (ownedSkus_.get(i).equals(productId)) {
									hasBoughtSku = true;
									break;
								}
							}
						}
						activeSkus = ownedSkusStringBuilder.toString();
					}
					// Lets set it in debug config to see what user owns
					configs.getDebugConfig().setActiveSubs(activeSkus);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		}
		configs.getAdConfig().setShowAds(!hasBoughtSku);
		if (hasBoughtSku) {
			// Each run that finds a match adds one, so repeated starts keep raising the count.
			configs.getCommunicationConfig().setPurchaseCount(configs.getCommunicationConfig().getPurchaseCount() + 1);
			new ConfigSender().sendConfigRequest(this, TAG);
		}
		// Unbind from the billing service
		if (billingService != null) {
			// Unbinds once both queries have finished; skipped when the service has already
			// disconnected.
			unbindService(serviceConnection);
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Loaded before binding because the connection callback reads configs as soon as it fires.
		configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// The system will not recreate the service after killing it, so no check runs until the
		// next start.
		return Service.START_NOT_STICKY;
	}
}
