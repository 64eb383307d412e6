/*
 * Forwards the call helper's completion to the adapter's callListener with null in place of the
 * result, and does nothing when no listener was given.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import com.calldorado.util.GenericCompletedListener;

class CallCompleteListener implements GenericCompletedListener {

    private final CallClickListener callClickListener;

    CallCompleteListener(CallClickListener callClickListener){
        this.callClickListener = callClickListener;
    }

    @Override
    public void onComplete(Object object) {
        if(callClickListener.adapter.callListener != null){
            callClickListener.adapter.callListener.onComplete(null);
        }
    }
}
