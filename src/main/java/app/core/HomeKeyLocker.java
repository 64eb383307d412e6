/*
 * Shows an invisible, zero-size dialog over an activity while locked and removes it on unlock.
 * lock creates and shows the dialog only when none is held, so repeated calls keep the one dialog;
 * unlock dismisses it and drops the reference, so the next lock builds a new one. LockDialog sets
 * up its window in its constructor, before show, and gives itself a transparent empty layout when
 * it is created.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

public class HomeKeyLocker {

    private static final String TAG = "FQ5";
    /**
     * Non-null exactly between a lock and the following unlock.
     */
    private LockDialog lockDialog;

    public void lock(@NonNull Activity activity) {
        if (lockDialog == null) {
            lockDialog = new LockDialog(activity, R.style.AlertDialogCustom);

            lockDialog.show();
        }
        AppLog.logDebug(TAG, "Locking Homekey - dialog = " + lockDialog);
    }

    public void unlock() {
        if (lockDialog != null) {
            lockDialog.dismiss();
            lockDialog = null;
        }

        AppLog.logDebug(TAG, "Unlocking Homekey - dialog = " + lockDialog);
    }

    private static class LockDialog extends AlertDialog {
        public LockDialog(@NonNull Activity activity, int themeResId) {
            super(activity, themeResId);

            configureWindow(activity);
        }

        private void configureWindow(@NonNull Activity activity) {
            WindowManager.LayoutParams mParams = this.getWindow().getAttributes();

            // The window type is taken from ViewUtil for this activity.
            mParams.type = ViewUtil.getWindowType(activity);
            mParams.dimAmount = 0.f;
            mParams.width = 0;
            mParams.height = 0;
            mParams.gravity = Gravity.BOTTOM;
            this.getWindow().setAttributes(mParams);
            // With mask 0xffffff, any other window flag bits inside the mask are cleared, leaving
            // only these two; FLAG_NOT_TOUCH_MODAL lets touches outside the zero-size window reach
            // the windows behind it.
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                            .FLAG_NOT_TOUCH_MODAL,
                    0xffffff);
            this.setOwnerActivity(activity);
            // Not cancelable, so Back does not dismiss it and only unlock removes it.
            setCancelable(false);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent motionEvent) {

            // Consumes every touch dispatched to this window without passing it on to any view.
            return true;
        }

        @Override
        protected final void onCreate(Bundle bundle) {
            Context context;
            super.onCreate(bundle);
            // Uses the owner activity set in configureWindow and falls back to the dialog's own
            // context when no owner is set.
            if (this.getOwnerActivity() == null) {
                context = this.getContext();
            } else {
                context = this.getOwnerActivity();
            }
            FrameLayout frameLayout = new FrameLayout(context);
            // Color 0 is fully transparent, so the content shows nothing.
            frameLayout.setBackgroundColor(0);
            this.setContentView(frameLayout);
        }
    }
}
