/*
 * Lets the user drag a window by touch and tap it to open CallerIdActivity. On down it records the
 * window's and the finger's starting positions and the time. On move it offsets the window by the
 * finger's travel, clamping y between a top bound below the status bar and a bottom bound. On up
 * it treats a press under 100 ms as a tap and stores the final x and y in the WIC config.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.DeviceUtil;

import java.util.Calendar;

public class WindowDragListener implements View.OnTouchListener {
    private WindowManager.LayoutParams layoutParams;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private Window window;
    private Activity activity;
    private int screenHeight;
    private ViewGroup container;
    private long downTime;
    public Configs configs;

    public WindowDragListener(Activity activity, Window window, WindowManager.LayoutParams layoutParams, ViewGroup container) {
        this.activity = activity;
        this.window = window;

        this.layoutParams = layoutParams;
        this.container = container;
        // configs is read once here and used on every release to save the badge position.
        configs = CalldoradoApplication.getInstance(activity).getConfigs();


        Display display = window.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        int screenWidtha = display.getWidth() / 2;
        int screenCentera = container.getWidth() / 2;
        int screenCenter = display.getHeight() / 2;
        int containerCenter = container.getHeight();

        // displayMetrics is set by a field initializer, which runs before this constructor body,
        // so it is already allocated here.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start positions are kept so that each move event is applied relative to the
                // press, not to the previous move.
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                downTime = Calendar.getInstance().getTimeInMillis();

                v.getX();
                event.getRawX();
                v.getY();
                event.getRawY();

                return true;
            case MotionEvent.ACTION_UP:
                // A short press counts as a click and opens the caller id screen
                if (Calendar.getInstance().getTimeInMillis() - downTime < 100) {
                    try {
                        Intent intent = new Intent(activity,CallerIdActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The position is saved on every release, whether tap or drag, after the tap
                // check.
                configs.getWicConfig().setLastBadgeY(layoutParams.y);
                configs.getWicConfig().setLastBadgeX(layoutParams.x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, with screenHeight 2000, container height 200 and status bar 60, the
                // minimum is 60 + 100 - 1000 = -840 and the maximum is 1000 - 100 = 900. A finger
                // delta that would put y at 950 is clamped to 900.
                if (initialY + (int) (event.getRawY() - initialTouchY) < DeviceUtil.getStatusBarHeight(activity) + container.getHeight() / 2 - screenHeight / 2) {
                    layoutParams.y = DeviceUtil.getStatusBarHeight(activity) + container.getHeight() / 2 - screenHeight / 2;
                } else if (initialY + (int) (event.getRawY() - initialTouchY) > screenHeight / 2 - container.getHeight() / 2) {
                    layoutParams.y = screenHeight / 2 - container.getHeight() / 2;
                } else {
                    layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                }
                // x is not clamped and moves opposite to the finger's horizontal travel: dragging
                // 50 px right lowers x by 50.
                layoutParams.x = initialX - (int) (event.getRawX() - initialTouchX);
                window.setAttributes(layoutParams);
                return true;
        }
        // Other actions, such as cancel, are left unhandled.
        return false;
    }
}
