/*
 * Handles a tap on a row's call button. When the item has a non-empty phone number and
 * READ_PHONE_STATE is granted, it starts the call through IntentUtil and passes along a
 * CallCompleteListener that reports back to the adapter.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;

import app.core.AlternativeBusinessListItem;
import app.core.Logger;
import app.core.PermissionHelper;

import com.calldorado.util.IntentUtil;

class CallClickListener implements View.OnClickListener {
    /**
     * Package-visible so that CallCompleteListener can reach the adapter's callListener through
     * this object.
     */
    final AlternativeBusinessListAdapter adapter;
    final AlternativeBusinessListItem item;

    CallClickListener(AlternativeBusinessListAdapter adapter, AlternativeBusinessListItem item){
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if(item.getPhoneNumber() != null) {
            if (!TextUtils.isEmpty(item.getPhoneNumber())) {
                Logger.logDebug("ABListAdapter", "Item phone number: " + item.getPhoneNumber());
                // Without this permission the tap does nothing, and no prompt or message is shown.
                if (PermissionHelper.hasPermission(adapter.context, Manifest.permission.READ_PHONE_STATE))
                    IntentUtil.callIntent(adapter.context, item.getPhoneNumber(), new CallCompleteListener(this));
            }
        }
    }


}
