/*
 * Adapts a shared Listener to Android's click callback, so one listener can serve many views; each
 * is told apart by the integer id fixed at construction and passed back on every click.
 */
package com.calldorado.android.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int viewId;

    public interface Listener {
        void _internalCallbackOnClick(int viewId, View callbackArg_0);
    }

    public OnClickListener(@SuppressWarnings("unused") Listener listener,
            @SuppressWarnings("unused") int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        this.listener._internalCallbackOnClick(this.viewId, callbackArg_0);
    }
}
