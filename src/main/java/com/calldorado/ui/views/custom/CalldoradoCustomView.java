/*
 * Base for host-defined feature views, giving subclasses helpers around the inherited context.
 * These cover layout factories, key-value storage in the "feature_config" shared preferences,
 * feedback by snackbar or toast, keyboard dismissal, dp conversion and empty lifecycle hooks.
 * saveItem and findItem pair up by value type: the runtime type of the value or of the default
 * picks the preference setter or getter. Feedback goes through a snackbar only after
 * setSnackBarContainer has supplied a container.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.SnackbarUtil;

public class CalldoradoCustomView extends CalldoradoFeatureView {
    public static String TAG = "com.calldorado.ui.views.custom.CalldoradoCustomView";
    /**
     * A second context held apart from the inherited one. It is only stored and returned here, and
     * none of the helpers read it.
     */
    private Context calldoradoContext;
    private ViewGroup container;

    public CalldoradoCustomView(Context context) {
        super(context);
    }


    @Override
    public boolean isActionTab() {
        return false;
    }

    /**
     * This should return the root view of the feature
     */
    @Override
    public View getRootView() {
        return null;
    }

    /**
     * This should return the icon/drawable of this feature
     */
    @Override
    public Drawable getIcon() {
        return null;
    }


    /**
     * Creates empty layout groups for building the feature view
     */
    public RelativeLayout getRelativeViewGroup(){
        // Each call builds a new, unattached layout with no layout params, created from the
        // inherited context.
        return new RelativeLayout(context);
    }
    public LinearLayout getLinearViewGroup(){
        return new LinearLayout(context);
    }

    /**
     * Stores a value in the "feature_config" preferences; unsupported types are ignored
     */
    public void saveItem(String key, @NonNull Object value) {
        // Changes are written with commit, which blocks until the file is saved. A Double such as
        // 1.5 is not one of the five handled types, so the editor commits with nothing in it; 1.5f
        // would be stored.
        SharedPreferences pref = context.getSharedPreferences("feature_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }

    public Object findItem(String key, Object defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("feature_config", Context.MODE_PRIVATE);
        // The default's runtime type picks the getter: findItem("count", 0) reads an int, while
        // findItem("count", 0L) reads a long. Reading a key stored under another type makes
        // SharedPreferences throw ClassCastException. A null or unhandled default falls through to
        // the last branch and returns null.
        if (defaultValue instanceof Integer) {
            return pref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            return pref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return pref.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return pref.getFloat(key, (Float) defaultValue);
        } else {
            return null;
        }
    }

    public Context getCalldoradoContext() {
        return calldoradoContext;
    }

    public void setCalldoradoContext(Context calldoradoContext) {
        this.calldoradoContext = calldoradoContext;
    }

    @Deprecated
    protected String getPhoneNumber() {
        return getCallData(context).getFormattedPhoneNumber();
    }

    @Deprecated
    protected String getContactName() {
        return getCallData(context).getContactViewName();
    }

    public void setSnackBarContainer(ViewGroup container) {
        this.container = container;
    }

    protected void showFeedbackMessage(String message) {
        // Without a container from setSnackBarContainer, the message falls back to a short toast.
        if (this.container != null) {
            SnackbarUtil.showSnackbar(context, this.container, message);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    protected void dismissKeyboard(EditText editText) {
        DeviceUtil.dismissKeyboard(context, editText);
    }

    protected int convertDpToPixel(int dp) {
        return CustomizationUtil.convertDpToPixel(dp, context);
    }


    // Optional lifecycle hooks; empty by default
    public void executeOnStart() {

    }

    public void executeOnResume() {

    }

    public void executeOnPause() {

    }

    public void executeOnStop() {

    }

    public void executeOnDestroy() {

    }

    /**
     * The callback is kept on the application instance obtained from context, not on this view.
     */
    public void setOnActivityResultCallback(Calldorado.OnActivityResultCallback callback){
        CalldoradoApplication.getInstance(context).setOnActivityResultCallback(callback);
    }


}
