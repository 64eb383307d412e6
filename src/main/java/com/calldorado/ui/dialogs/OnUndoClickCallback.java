/*
 * Callback contract that reports a click on an undo control, together with the clicked view.
 */
package com.calldorado.ui.dialogs;

import android.view.View;

public interface OnUndoClickCallback {
	void onUndoClick(View v);
}
