/*
 * Builds the wic view through WicLayout and hosts it inside a ConstraintLayout container. When
 * useWindowManager is set, it prepares a floating system window: wrap-content, not focusable, and
 * shown over the lock screen. The constructor resets the wic's initial state, and initialize then
 * creates the layout with focus callbacks that toggle the not-focusable flag, raises the tooltip
 * count, sets up the window params and registers a one-shot layout listener. useOldWic later
 * attaches the container to the window manager and installs fling and tree-observer handling. The
 * remaining methods fade the wic during drags, update or remove the window, and forward reset,
 * refresh and destroy calls to the WicLayout.
 */
package com.calldorado.ui.wic;

import android.Manifest;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import core.AppLog;
import app.core.PrefsUtil;
import app.core.WicTreeObserver;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.ViewUtil;

/**
 * Handles the initial wic-logic and the handoff to the visual layouts
 */
public class WicLayoutBase {
    public static final String TAG = "WicLayoutBase";

    private Context context;

    /**
     * Assigned in setupWMView only when useWindowManager is true at construction.
     */
    private WindowManager windowManager;
    /**
     * This same params instance is handed to WicLayout through setWindowParams and to the
     * WicTreeObserver created in useOldWic.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * This container, not the wic layout view itself, is the view that gets added to and removed
     * from the window manager.
     */
    private ConstraintLayout wicContainer;

    /**
     * Creates and holds the actual wic views; most public methods here forward to it.
     */
    private WicLayout wicViewHolder;

    private WICController wicController;
    /**
     * Faded and restored together with the wic view whenever it is non-null.
     */
    private View dragView;
    private boolean isClosed = false;
    /**
     * When false, setupWMView creates neither the window manager nor the params.
     */
    private boolean useWindowManager = true;

    public interface CustomSmsCallback {
        void onSmsDone();
        void onSmsText(String smsMessage);
    }

    /**
     * Passed to WicLayout so that it can switch the overlay window between focusable and not
     * focusable.
     */
    public interface FocusListener {
        void onFocusGained();
        void onFocusLost();
    }

    /**
     * Instantiates the WicLayoutbase and starts the initialization cycle for every new wic object
     * @param context
     * @param wicController WicController
     * @param useWindowManager boolean
     */
    public WicLayoutBase(Context context, WICController wicController, boolean useWindowManager) {
        AppLog.logDebug(TAG, "WicLayoutBase 1()");
        this.context = context;
        this.wicController = wicController;
        this.useWindowManager = useWindowManager;

        CalldoradoApplication.getInstance(context).getWicController();
        Configs config = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
        // The container must exist before initialize runs, because the window setup and the later
        // addWicToWindowManager call add the wic view into it.
        wicContainer = new ConstraintLayout(context);
        // The initial state is reset to 0 for every new wic, before the layout is built.
        config.getWicConfig().setInitialState(0);

        ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);

        initialize();
    }

    /**
     * Initiates the wic drawing logic further by creating a WicLayout object
     */
    private void initialize() {
        AppLog.logDebug(TAG, "initialize() 1");
        // Both focus callbacks use layoutParams and windowManager, which setupWMView only assigns
        // when useWindowManager is true.
        wicViewHolder = new WicLayout(context,useWindowManager, new FocusListener() {
            @Override
            public void onFocusGained() {
                AppLog.logDebug(TAG, "getFocus: change focus");
                try {
                    // Clearing only FLAG_NOT_FOCUSABLE keeps every other creation flag, so the
                    // window can take focus while still letting outside touches through; any
                    // exception from the update is ignored.
                    layoutParams.flags = layoutParams.flags & ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    windowManager.updateViewLayout(wicContainer, layoutParams);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFocusLost() {
                // This restores exactly the flag set used at creation in setupWMView, so the two
                // lists must be kept in sync.
                layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                windowManager.updateViewLayout(wicContainer, layoutParams);
            }

        });


        Configs config =
            CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
        // Raises the tooltip count by one per wic until it reaches the configured limit. Example:
        // with a limit of 3, the count goes 0, 1, 2, 3 and then stays at 3.
        if(config.getWicConfig().getCurrentTooltipCount() < config.getWicConfig().getTooltipCounter()){
            config.getWicConfig().setCurrentTooltipCount(config.getWicConfig().getCurrentTooltipCount() + 1);
        }
        AppLog.logDebug(TAG, "initialize() 3");
        // Window setup must come before initRollIn and before any addWicToWindowManager call,
        // since both need the window manager and params.
        setupWMView();

        initRollIn();
    }

    /**
     * Steps: if the layout already has a parent, the layout is removed from it
     * If the wic is built with a windowmanager, the params and windowmanager is set
     */
    private void setupWMView() {
        AppLog.logDebug(TAG, "setupWMView()");
        // If the layout view still belongs to another parent, that parent is cast to
        // ConstraintLayout and the view is removed from it.
        if (useWindowManager) {
            try {
                if (null != wicViewHolder.getWicLayoutView() && wicViewHolder.getWicLayoutView().getParent() != null) {
                    ((ConstraintLayout) wicViewHolder.getWicLayoutView().getParent()).removeView(wicViewHolder.getWicLayoutView());
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (useWindowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Wrap-content size, with the window type picked by ViewUtil for this context. The
            // flags let the window extend past the screen limits, keep key focus with the window
            // underneath, pass outside touches through while still reporting them, and show over
            // the keyguard. A transparent pixel format is used.
            layoutParams = new WindowManager.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ViewUtil.getWindowType(context),
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSPARENT);

            // WicLayout gets the same manager and params, so it can update the window itself.
            wicViewHolder.setWindowManager(windowManager);
            wicViewHolder.setWindowParams(layoutParams);
        }

        try {
            // If the layout view still has a parent, both the layout view and the revealed layout
            // are removed from the window manager. removeView throws IllegalArgumentException for
            // a view it does not hold, and that case is ignored.
            if (null != wicViewHolder.getWicLayoutView() && wicViewHolder.getWicLayoutView().getParent() != null) {
                windowManager.removeView(wicViewHolder.getWicLayoutView());
                windowManager.removeView(wicViewHolder.getRevealedLayout());
                AppLog.logInfo(TAG, "WIC wm removed");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLog.logErrorWithException(TAG, "Failed to get container parent", e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the wic to the Android windowmanager
     */
    private void addWicToWindowManager() {
        AppLog.logDebug(TAG, "addWicToWindowManager()");

        // Sizes the container to its content, so the wrap-content window matches the wic view.
        wicContainer.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wicContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wicContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // This runs outside the try, so a wic view that still has a parent throws here. That is
        // why setupWMView detaches it first.
        wicContainer.addView(wicViewHolder.getWicLayoutView());
        try {
            // Each failure is logged and swallowed: view already added, invalid window token, or
            // overlay permission refused at runtime. In every case the wic view stays inside the
            // container but the container is not shown.
            windowManager.addView(wicContainer, layoutParams);
            AppLog.logDebug(TAG, "addWicToWindowManager: " + layoutParams);
            AppLog.logInfo(TAG, "Adding wic to wicWm on M");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLog.logErrorWithException(TAG, "WIC already added to wicWm", e);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            AppLog.logErrorWithException(TAG, "WindowManager BadToken exception", e);
        } catch (SecurityException e) {
            e.printStackTrace();
            AppLog.logErrorWithException(TAG, "Bugged or custom android device. Device reports that we " +
                    "have Overlay permission, but crashes if we make use of the permission", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a one-shot global layout listener to the wic view
     */
    private void initRollIn() {
        AppLog.logDebug(TAG, "initRollIn()");
        // The listener removes itself on its first global layout pass, so it fires once per
        // initRollIn call; it only logs.
        wicViewHolder.getWicLayoutView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AppLog.logDebug(TAG, "onGlobalLayout()");
                if (!isClosed) {
                    AppLog.logDebug(TAG, "animatewic(). Wic closed. not spam");
                }

                if (wicViewHolder.getWicLayoutView() != null) {
                    wicViewHolder.getWicLayoutView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Returns null when either the holder or its layout view is missing; WicTouchListener stores
     * this result and checks it before every use.
     */
    public ViewGroup getWicView() {
        if (wicViewHolder != null && wicViewHolder.getWicLayoutView() != null) {
            return wicViewHolder.getWicLayoutView();
        }

        return null;
    }

    /**
     * Returns WicLayout's revealed layout rather than wicContainer.
     */
    public ViewGroup getWmContainer() {
        return wicViewHolder.getRevealedLayout();
    }

    /**
     * removeFromWindowManager passes null here after the container leaves the window.
     */
    public void setWmContainerLayout(RelativeLayout layout) {
        AppLog.logDebug(TAG, "Setting wmContainer layout     layout is null? " + (layout == null));
        if (wicViewHolder != null) {
            wicViewHolder.setWicLayoutView(layout);
        }
    }

    /**
     * Removes the wic from the android windowmanager
     */
    public void removeFromWindowManager() {
        // The reveal is dismissed before the container is taken off the window.
        if (wicViewHolder != null) {
            wicViewHolder.dismissReveal();
        }

        // Any exception during removal is ignored, for example when the container was never added,
        // so the layout reference is still cleared afterwards.
        try {
            // framework window animation style used while the wic is removed
            layoutParams.windowAnimations = android.R.style.Animation_Translucent;
            windowManager.removeView(wicContainer);
        } catch (Exception e) {
        }

        setWmContainerLayout(null);
    }

    /**
     * Shows the wic as an overlay. It first attaches the container, then builds a gesture detector
     * whose fling callback destroys the wic with the reason gestureFling. It then registers a
     * WicTreeObserver that gets the detector, the window manager and params, the container, this
     * base and the controller.
     */
    public void useOldWic() {
        AppLog.logDebug(TAG, "useOldWic()");
        // Setting the flag does not create the window manager or params; those come only from
        // setupWMView, which ran at construction with the flag value passed in then.
        useWindowManager = true;
        addWicToWindowManager();

        GestureDetector gestureDetector = new GestureDetector(context,
                new WicFlingListener(context, wicViewHolder.getWicLayoutView(),
                        new WicFlingListener.FlingCallback() {
                            @Override
                            public void onFlingDone() {
                                if (wicController != null) {
                                    wicController.destroy(false,"gestureFling");
                                }
                            }
                        }));

        ViewTreeObserver vto =
                wicViewHolder.getWicLayoutView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new WicTreeObserver(context, gestureDetector, windowManager,
                layoutParams, wicContainer, this, wicController, true, vto));
    }

    public void onResume() {
    }

    /**
     * Applies the current layoutParams to the window only while the container is attached, since
     * updateViewLayout throws IllegalArgumentException for a view the window manager does not
     * hold.
     */
    public void updateFrameWindow() {
        if (windowManager != null && useWindowManager &&  wicContainer.getParent() != null) {
            windowManager.updateViewLayout(wicContainer, layoutParams);
            AppLog.logDebug(TAG, "updateFrameWindow: " + layoutParams);
        }
    }

    public void restoreWic() {
        if (wicViewHolder != null) {
            wicViewHolder.reset();
        }
    }

    /**
     * Forwards to WicLayout.refreshLayout.
     */
    public void release() {
        wicViewHolder.refreshLayout();
    }

    /**
     * makes the wic transparent
     */
    public void setTransparentOnDrag() {
        AppLog.logDebug(TAG, "setTransparentOnDrag()");

        if (wicViewHolder.getWicLayoutView() != null
                && wicViewHolder.getWicLayoutView().getBackground() != null) {
            // Background alpha uses a 0 to 255 scale, so 100 is about 39%. Together with the 0.4
            // view alpha below, the background shows at about 16%.
            wicViewHolder.getWicLayoutView().getBackground().setAlpha(100);
        }
        
        if (wicViewHolder != null && wicViewHolder.getWicLayoutView() != null) {
            wicViewHolder.getWicLayoutView().setAlpha(0.4f);
        }
        if (dragView != null) {
            dragView.setAlpha(0.4f);
        }
    }

    /**
     * Called from WicTouchListener when a drag or press ends, undoing the fade applied when it
     * began.
     */
    public void revertTransparency() {
        AppLog.logDebug(TAG, "revertTransparentcy()");
        if (wicViewHolder != null
                && wicViewHolder.getWicLayoutView() != null
                && wicViewHolder.getWicLayoutView().getBackground() != null) {
            // These values must match what setTransparentOnDrag lowered.
            wicViewHolder.getWicLayoutView().getBackground().setAlpha(255);
        }
        if (wicViewHolder != null && wicViewHolder.getWicLayoutView() != null) {
            wicViewHolder.getWicLayoutView().setAlpha(1.0f);
        }
        if (dragView != null) {
            dragView.setAlpha(1.0f);
        }

        AppLog.logDebug(TAG, "revert end");
    }

    /**
     * Marks the investigation time
     * and destroys the wic layout
     */
    public void destroy() {
        // The timestamp is written before the layout teardown, so it is recorded even if
        // WicLayout.destroy throws.
        PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_WIC_DESTROYED");
        if (wicViewHolder != null) {
            wicViewHolder.destroy();
        }
    }

    /**
     * Reached when the lower native button is tapped in WicTouchListener; it only calls
     * WicLayout.showNativeFeatures.
     */
    public void dismiss() {
        wicViewHolder.showNativeFeatures();

    }
}
