/*
 * Handles touches on the overlay wic. A fling recognized by the gesture detector counts as a
 * dismiss. A move drags the window vertically through layoutParams.y and slides the wic view
 * sideways through translationX. The release then chooses between dismissing, minimizing or
 * expanding, snapping back, or saving the new vertical position. ACTION_DOWN records the starting
 * params and raw touch point that later MOVE and UP events measure against, so the gesture must
 * begin with a down event. The wic view and layout base are taken from the application's
 * WICController at construction, and saved positions and the dragging flag go into the shared wic
 * config.
 */
package com.calldorado.ui.wic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import core.AppLog;
import app.core.ViewPropertyCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

/**
 * Listener that takes care of the touchlogic when a wic is added to the window
 * i.e swiping or dragging
 */
public class WicTouchListener implements View.OnTouchListener {
    private static final String TAG = WicTouchListener.class.getSimpleName();

    /**
     * Milliseconds between down and up; a release on the lower native button faster than this
     * counts as a tap.
     */
    private static int clickTimeout = 100;
    /**
     * 50 dp in pixels. Moving further than this along one axis locks the other axis for the rest
     * of the gesture.
     */
    private int dragThreshold;

    /**
     * Window y and x at ACTION_DOWN. The move offsets are added to these, and initialLeft also
     * serves as the base for translationX.
     */
    private int initialTop;
    private int initialLeft;
    /**
     * Raw screen coordinates at ACTION_DOWN, so the offsets stay correct while the window itself
     * moves under the finger.
     */
    private float touchDownY;
    private float touchDownX;


    /**
     * lockX freezes layoutParams.y and lockY freezes translationX. A clearly horizontal gesture
     * therefore stops moving vertically, and a clearly vertical one stops sliding sideways.
     */
    private boolean lockX = false;
    private boolean lockY = false;
    private final GestureDetector gestureDetector;


    private WicLayoutBase wicLayoutBase;
    private ViewGroup wicView;

    /**
     * Set during moves when the container touches the status bar or the screen bottom. On release,
     * they make the saved position snap to minus or plus half the screen height.
     */
    private boolean draggedToTop = false;
    private boolean draggedToBottom = false;
    private boolean useWindowManager;
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    /**
     * Taken from the given window manager's default display, or the activity's when none is given.
     * Used for the swipe-out distance and the top and bottom snap positions.
     */
    private int screenHeight;
    private int screenWidth;
    private WICController wicController;
    private ConstraintLayout wicLayout;
    private Context context;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Display height from the system window service's metrics; it bounds the vertical drag range
     * in ACTION_MOVE.
     */
    private int displayHeightPixels;

    /**
     *  Creates the touch listener for the wic layout
     *
     * @param gestureDetector
     * @param windowManager
     * @param window
     * @param useWindowManager
     */
    public WicTouchListener(Context context, boolean useWindowManager, GestureDetector gestureDetector,
                            WindowManager windowManager, Window window, WindowManager.LayoutParams params, ConstraintLayout wicLayout) {

        AppLog.logDebug(TAG, "WICTouchListener()");
        this.context = context;
        this.useWindowManager = useWindowManager;
        this.gestureDetector = gestureDetector;
        this.windowManager = windowManager;
        this.layoutParams = params;
        this.window = window;

        this.wicLayout = wicLayout;
        // The wic view comes from the layout base held by the application's controller, not from
        // the wicLayout argument, so it is null if that base has no view yet.
        wicController = CalldoradoApplication.getInstance(context).getWicController();
        wicLayoutBase = wicController.getWicLayoutBase();

        this.wicView = wicLayoutBase.getWicView();

        dragThreshold = CustomizationUtil.dpToPx(context, 50);


        ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getMetrics(displayMetrics);
        displayHeightPixels = displayMetrics.heightPixels;
        int displayWidthPixels = displayMetrics.widthPixels;

        // Without a window manager, the context must be an Activity for this cast to succeed.
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        } else {
            display =
                    ((Activity) context)
                            .getWindowManager()
                            .getDefaultDisplay();
        }
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();


    }

    /**
     * On Android M and later, a position saved while the keyguard is up is stored under its own
     * key, so the locked screen keeps a separate last location.
     */
    private void saveWicPosition(int layoutParamY) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
        if (isPhoneLocked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWindowLastWicLocationOnLockedScreen(layoutParamY);
        } else {
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWindowLastWicLocation(layoutParamY);
        }
    }

    /**
     * Registerts a stat for 'wic_dismiss
     */
    private void sendDismissStat() {
        if (wicView != null) {
            StatsReceiver.broadCastWicClickEvent(context, "wic_dismiss");
        }
    }

    private void sendMoveStat() {
        if (wicView != null) {
            StatsReceiver.broadCastWicClickEvent(context, "wic_click_move");
        }
    }


    /**
     * lowers the alpha level of the wic
     */
    private void onDragStart() {
        if (wicView != null) {
            wicLayoutBase.setTransparentOnDrag();

        }
    }

    /**
     * Restores the alpha level of the wic
     */
    private void onDragEnd() {
        if (wicView != null) {
            wicLayoutBase.revertTransparency();
        }
    }

    /**
     * Minimizes or expands wic depending on the wic state
     */
    private void minimizeOrExpandWic() {
        AppLog.logDebug(TAG, "minimizeOrExpand()");

        wicController.minimizeOrExpand();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppLog.logDebug(TAG, "onTouch     event.getAction() = " + event.getAction());

        //The events are triggered when pressed against the inflated view
        long duration = event.getEventTime() - event.getDownTime();
        // duration runs from the gesture's down time, so on ACTION_UP it is the whole press
        // length. X and Y are view-relative, for the hit test against the button rect.
        final int X = (int) event.getX();
        final int Y = (int) event.getY();
        Rect xRect = new Rect();

        Rect okRect = new Rect();
        //Finds the clickable views of the content and registers a X-rect for that view.
        //On touch, the rect is then matched to find where
        View xView = v.findViewById(R.id.wic_lower_native_btn);
        // If the lower native button is absent, xRect stays empty and no release can match it.
        if (xView != null) {
            xView.getHitRect(xRect);
        }

        //This is a small class to register a flinging motion( done with fingers)
        if (gestureDetector.onTouchEvent(event)) {
            AppLog.logInfo(TAG, "RETURNING WIC FLING");
            // A consumed fling skips all drag handling; the fling listener has already started the
            // swipe-out.
            sendDismissStat();
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.logDebug(TAG, "action_down");

                // Remember the initial position.
                initialTop = layoutParams.y;
                touchDownY = event.getRawY();

                initialLeft = layoutParams.x;
                touchDownX = event.getRawX();

                // The wic fades as soon as the finger goes down, before any movement; onDragEnd
                // restores it on release.
                onDragStart();
                // return true so that the rest of the events keep getting called
                // in the down pressed state.
                return true;

            case MotionEvent.ACTION_UP:
                // Example: a release inside the button rect 80 ms after the down is a tap and
                // calls dismiss; at 150 ms it is handled as the end of a drag.
                if (xRect.contains(X, Y) && duration < clickTimeout) {
                    wicLayoutBase.dismiss();
                    onDragEnd();
                    return false;
                }

                AppLog.logDebug(TAG, "event ACTION_UP");
                onDragEnd();

                if (wicView == null) {
                    return false;
                }

                // The sign is read from the float's text, so -0.0 counts as left while 0.0 does
                // not.
                boolean animateLeft =
                        String.valueOf(ViewPropertyCompat.getTranslationX(wicView)).contains("-");
                AppLog.logDebug(TAG, "animateLeft = " + animateLeft + ",    translationX = " + ViewPropertyCompat.getTranslationX(wicView));

                // Minimized wic: once it slides past a third of its width, a left swipe toggles
                // minimize or expand and snaps back, while a right swipe destroys the wic.
                // Example: a 300 px wide wic needs more than 100 px.
                if (wicController.isMinimized() && Math.abs(ViewPropertyCompat.getTranslationX(wicView)) > wicView.getWidth() / 3) {
                    AppLog.logDebug(TAG, "e_up 1");
                    if (animateLeft) {
                        AppLog.logDebug(TAG, "e_up 2");
                        minimizeOrExpandWic();
                        WicAnimations.resetTranslationX(wicView);
                    } else {
                        AppLog.logDebug(TAG, "e_up 3");
                        wicController.destroy(false, "swipe right");
                    }
                } else if (!wicController.isMinimized()
                        && Math.abs(ViewPropertyCompat.getTranslationX(wicView)) > wicView.getWidth() / 6) {
                    // Expanded wic: beyond a sixth of its width (50 px for a 300 px wic), a right
                    // swipe toggles the state, and either direction snaps back to zero.
                    AppLog.logDebug(TAG, "e_up 4");
                    if (!animateLeft) {
                        AppLog.logDebug(TAG, "e_up 5");
                        minimizeOrExpandWic();
                    }

                    WicAnimations.resetTranslationX(wicView);
                } else {

                    // Otherwise, a slide past half the screen width with less than 150 dp of
                    // vertical travel animates the wic out and destroys it once the animation
                    // ends.
                    if (Math.abs(ViewPropertyCompat.getTranslationX(wicView)) > screenWidth / 2 && Math.abs((int) event.getRawY() - (int) touchDownY) < CustomizationUtil.dpToPx(context, 150)) { // Swipe really far
                        AppLog.logDebug(TAG, "e_up 6");
                        WicAnimations.animateSwipeOut(wicView, animateLeft, new WicAnimations.AnimationEndCallback() {
                            @Override
                            public void onAnimationEnd() {
                                AppLog.logDebug(TAG, "e_up 7");
                                wicController.destroy(false, "swipe lefter or right");
                            }
                        });
                    } else {
                        // Any other release is handled as a tap or a finished vertical move. The
                        // sideways offset is reset first, then the window y is compared with the
                        // last saved location.
                        AppLog.logDebug(TAG, "e_up 8");
                        WicAnimations.resetTranslationX(wicView);

                        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
                        Configs config = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
                        AppLog.logDebug(TAG, "isPhoneLocked " + isPhoneLocked);
                        int oldlayoutParamY =
                                config.getWicConfig().getWindowLastWicLocation(); // What y value user dragged from.
                        int layoutParamY = -9999;


                        // The edge flags replace the actual y with half the screen height.
                        // Example: on a 1920 px screen, the top saves -960 and the bottom saves
                        // 960.
                        if (draggedToTop) {
                            AppLog.logDebug(TAG, "e_up 9");
                            layoutParamY = -(screenHeight / 2);

                            saveWicPosition(layoutParamY);

                            AppLog.logDebug(TAG, "WIC SCREEN save top position at " + layoutParamY);

                        } else if (draggedToBottom) {
                            AppLog.logDebug(TAG, "e_up 10");
                            layoutParamY = screenHeight / 2;

                            saveWicPosition(layoutParamY);

                            AppLog.logDebug(TAG, "WIC SCREEN save bottom position at " + layoutParamY);
                        } else {
                            AppLog.logDebug(TAG, "e_up 11");
                            try {
                                layoutParamY = layoutParams.y;
                                saveWicPosition(layoutParamY);

                                AppLog.logDebug(TAG, "WIC SCREEN current position at " + layoutParamY);
                            } catch (IllegalArgumentException e) {
                                AppLog.logErrorWithException(TAG, "windowManager IllegalArgumentException ", e);
                            }
                        }

                        // A release within 10 px of the last saved location counts as a tap and
                        // toggles minimize or expand; a larger change is reported as a move.
                        // Example: saved 200 and now 205 toggles, while now 260 sends the move
                        // stat.
                        if (Math.abs(oldlayoutParamY - layoutParamY) <= 10) {
                            AppLog.logDebug(TAG, "e_up 12");
                            minimizeOrExpandWic();

                        } else {
                            sendMoveStat();
                        }
                        // Every tap or move that reaches this point clears the first-time flag.
                        CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setFirstTimeWic(false);
                    }
                }

                // Every up path except the X-button tap and a missing wic view clears the dragging
                // flag and both axis locks.
                CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setDragging(false);
                lockY = false;
                lockX = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                AppLog.logDebug(TAG, "event move 1");

                if (wicView == null) {
                    return false;
                }

                AppLog.logDebug(TAG, "event move 2" + "   lockX = " + lockY + ",    lockY = " + lockX);

                // Offsets from the raw down point, truncated to whole pixels.
                int Xdiff = (int) (event.getRawX() - touchDownX);
                int Ydiff = (int) (event.getRawY() - touchDownY);


                // The bounds treat y as an offset from the screen middle. Example: with a 1920 px
                // display, a 60 px status bar and a 400 px wic, y stays between 60+200-960 = -700
                // and 960-200 = 760. A move past either bound stores the clamped y but returns
                // before the window is updated, so it takes effect on the next update.
                if (initialTop + Ydiff < DeviceUtil.getStatusBarHeight(context) + (wicLayout.getHeight() / 2) - displayHeightPixels / 2) {


                    layoutParams.y = DeviceUtil.getStatusBarHeight(context) + (wicLayout.getHeight() / 2) - displayHeightPixels / 2;
                    return false;
                } else if (initialTop + Ydiff > displayHeightPixels / 2 - (wicLayout.getHeight() / 2)) {

                    layoutParams.y = displayHeightPixels / 2 - (wicLayout.getHeight() / 2);
                    return false;
                }

                if (!lockX) {
                    layoutParams.y = initialTop
                            + Ydiff;
                }


                if (!lockY) {
                    if (!wicController.isMinimized()) {
                        // An expanded wic follows only rightward movement; a leftward drag leaves
                        // its translation unchanged. A minimized wic follows both directions.
                        if (Xdiff > 0) {
                            ViewPropertyCompat.setTranslationX(wicView, initialLeft
                                    + Xdiff);
                        }
                    } else {
                        ViewPropertyCompat.setTranslationX(wicView, initialLeft
                                + Xdiff);
                    }
                }
                // Locks are decided after this event's movement has been applied, so the move that
                // crosses the threshold still moves both axes once.
                int xDistance = Math.abs((int) event.getRawX() - (int) touchDownX);

                AppLog.logDebug(TAG, "xDistance = " + xDistance + ",     threshold = " + dragThreshold);
                if (xDistance > dragThreshold) {
                    lockX = true;
                }
                int yDistance = Math.abs((int) event.getRawY() - (int) touchDownY);
                AppLog.logDebug(TAG, "yDistance = " + yDistance);
                if (yDistance > dragThreshold) {
                    lockY = true;
                    // Crossing the vertical threshold also returns any sideways slide to zero, so
                    // a vertical drag never leaves the wic offset.
                    ViewPropertyCompat.setTranslationX(wicView, 0);

                }

                // Update the layout with new X & Y coordinate
                try {
                    ConstraintLayout layout = wicLayout;

                    if (layout != null) {
                        int[] location = new int[2];
                        layout.getLocationOnScreen(location);

                        // The edge flags need an exact pixel match: the container top equal to the
                        // status bar height, or the wic bottom equal to screenHeight. Any other
                        // position clears both flags.
                        if (location[1] == DeviceUtil.getStatusBarHeight(context)) {
                            draggedToTop = true;
                        } else if (location[1] + wicView.getHeight() == screenHeight) {
                            draggedToBottom = true;
                        } else {
                            draggedToTop = false;
                            draggedToBottom = false;
                        }

                        AppLog.logDebug(TAG, "lp.y=" + layoutParams.y + " lp.x=, wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom=" + draggedToBottom);

                        AppLog.logDebug(TAG, "onTouch LayoutParams: " + layoutParams);
                        // With a window manager, the container's window is updated directly;
                        // otherwise the params are applied to the hosting Window.
                        if (useWindowManager && windowManager != null) {
                            windowManager.updateViewLayout(wicLayout, layoutParams);
                        } else if (!useWindowManager && window != null) {
                            window.setAttributes(layoutParams);
                        }
                    }

                } catch (IllegalArgumentException e) {
                    AppLog.logErrorWithException(TAG, "windowManager IllegalArgumentException ", e);
                }
                return true;

        }
        // Any action the switch does not handle, such as ACTION_CANCEL, falls through to false.
        return false;
    }
}
