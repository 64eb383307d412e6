/*
 * Fills the caller-information header of the after-call screen into views that already exist
 * inside a supplied layout. It looks those views up, colors them, and sets the avatar, name,
 * number and duration. It then picks one of several arrangements depending on whether a number is
 * known, whether a search was committed, call-log permission, call direction and whether caller ID
 * is enabled. The constructor stores the call data and runs init, which performs the setup steps
 * in a fixed order. The search view's listener later calls update, which rewrites the shared
 * fields (search, name, number, spam flag) and reruns the drawing steps on the main thread before
 * notifying OnSearchEndListener. Phone and avatar clicks are forwarded to AcContentViewListener.
 */
package com.calldorado.ui.aftercall.card_views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.core.ContactAvatarView;
import core.LocalizedStrings;
import app.core.PrefsUtil;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoStaticFeatureView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calldorado.ui.views.CircleRelativeViewgroup;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CdoSearchView;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.xml.XMLAttributes;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Although this is a LinearLayout, every child it touches is found in baseMainLayout; no code here
 * adds views to this object itself.
 */
public class CardCallerInfo extends LinearLayout {
    /**
     * These values are written into layoutType by setContactNameIconNumberTV; the constant names
     * are kept as they are, even though value 0 is the arrangement that shows the search view.
     */
    public static final int LAYOUT_TYPE_NO_NUMBER_NO_SEARCH = 0;
    public static final int LAYOUT_TYPE_NUMBER_WITH_SEARCH = 1;
    public static final int LAYOUT_TYPE_NUMBER_NO_SEARCH = 2;
    private static final String TAG = CardCallerInfo.class.getSimpleName();
    private final boolean isFromNotification;
    private CircleRelativeViewgroup crv = null;
    private CircleImageView civ = null;
    private ColorCustomization cc;
    private Configs clientConfig;
    private CalldoradoApplication calldoradoApplication;
    private boolean isSpam;
    private RelativeLayout phoneImageContainer;
    private Context context;

    private TextView phoneNumberTV;
    private FrameLayout contactViewContainer;
    private View ll_call, top_container;
    private TextView noNumberStatusTv;
    private String callType;
    private TextView callStatusTV;
    private String name;
    private String formattedPhoneNumber;
    private TextView callDurationTV;
    private TextView contactNameTV;
    /**
     * Starts true only for a business search and is forced true by update; setDurationTV hides the
     * duration when this is set and the search view is visible.
     */
    private boolean isManualSearch;
    private boolean searchFromWIC;
    private Search search;
    private long callDuration;
    private long aftercallTime;
    private XMLAttributes xmlAttributes;
    private AcContentViewListener acListener;
    private SvgFontView phoneIcon;
    private View baseMainLayout;
    private CdoSearchView searchViewEt;
    /**
     * Starts from searchFromWic, so a search begun elsewhere counts as committed; both search
     * callbacks set it true, which moves setContactNameIconNumberTV away from the empty-search
     * arrangement.
     */
    private boolean wasSearchCommited;
    /**
     * Stays -1 until a branch that assigns it runs; the final fallback branch of
     * setContactNameIconNumberTV leaves the previous value in place.
     */
    private int layoutType = -1;
    private OnSearchEndListener onSearchEndListener;
    private View gradientBackground;

    /**
     * When false, the texts and image come from the static feature view instead of the call data,
     * and the search arrangements are never chosen.
     */
    private boolean callerIdEnabled = true;

    public CardCallerInfo(CallerIdActivity ac, View baseMainLayout, Context context, String callType,
                          String phoneOrName, String formattedPhoneNumber, long callDuration,
                          boolean isSpam, Search search,
                          long aftercallTime, boolean isFromNotification, boolean searchFromWic,
                          AcContentViewListener acListener, OnSearchEndListener onSearchEndListener) {
        super(context);
        this.baseMainLayout = baseMainLayout;
        this.context = context;
        this.name = phoneOrName;
        this.formattedPhoneNumber = formattedPhoneNumber;
        this.callDuration = callDuration;
        this.searchFromWIC = searchFromWic;
        this.isSpam = isSpam;
        this.search = search;
        // A null search counts as not manual, so the call-duration line is shown initially.
        this.isManualSearch = search != null && search.isBusiness();
        this.callType = callType;
        this.acListener = acListener;
        this.aftercallTime = aftercallTime;
        this.isFromNotification = isFromNotification;
        this.onSearchEndListener = onSearchEndListener;
        this.wasSearchCommited = searchFromWic;
        calldoradoApplication = CalldoradoApplication.getInstance(context);

        // Must be read before init, because nearly every setup step branches on it.
        this.callerIdEnabled = calldoradoApplication.getConfigs().getHostAppConfig().isCallerIdEnabled();
        xmlAttributes = XMLAttributes.getInstance(context);

        cc = calldoradoApplication.getColorCustomization();
        clientConfig = calldoradoApplication.getConfigs();

        // init dereferences views looked up by id in baseMainLayout, so that layout must already
        // contain all of them.
        init();

        // The stat is sent once per construction, and only when an after-call config exists with
        // the search-screen stat switched on.
        if (clientConfig.getAftercallConfig() != null && clientConfig.getAftercallConfig().isSearchScreenStatEnabled()) {
            StatsReceiver.broadcastStats(context, "aftercall_search_screen_show", null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSearch() {
        // Success and failure take the same path: both mark the search as committed and re-render
        // from whatever search the communication config holds. A failed search therefore still
        // leaves the search arrangement and calls onSearchEnd.
        searchViewEt.setSearchListener(new CDOSearchProcessListener()

        {
            @Override
            public void onSearchSent() {
                Logger.logDebug(TAG, "onSearchSent: ");
            }

            @Override
            public void onSearchSuccess(boolean searchSuccessful) {
                Logger.logDebug(TAG, "onSearchSuccess! " + clientConfig.getCommunicationConfig().getSearch());
                wasSearchCommited = true;

                update(clientConfig.getCommunicationConfig().getSearch());
            }

            @Override
            public void onSearchFailed(String errorReason) {
                wasSearchCommited = true;

                update(clientConfig.getCommunicationConfig().getSearch());
            }

            @Override
            public void onTextChanged(String newText) {
            }
        });
    }

    private void setCallStatusTV() {
        callStatusTV.setText(callType);
    }

    /**
     * Splits seconds into zero-padded fields and drops the hour part when it is zero. For example,
     * 3725 gives hr 1, rem 125, mn 2, sec 5, so "01:02:05", while 65 gives "01:05". Hours are not
     * capped, so 360000 gives "100:00:00".
     */
    public static String formatSeconds(int duration) {
        int hr = duration / 3600;
        int rem = duration % 3600;
        int mn = rem / 60;
        int sec = rem % 60;

        String hrStr = (hr < 10 ? "0" + hr : hr + "");
        String mnStr = (mn < 10 ? "0" + mn : mn + "");
        String secStr = (sec < 10 ? "0" + sec : sec + "");

        Logger.logDebug(TAG, "hrStr = " + hrStr + ";     mnStr = " + mnStr + ",     secStr = " + secStr);

        if (hrStr.equals("00")) {
            return mnStr + ":" + secStr;
        } else {
            return hrStr + ":" + mnStr + ":" + secStr;
        }
    }

    /**
     * Must run after setContactNameIconNumberTV, because it reads the search view visibility set
     * there. Otherwise it overwrites whatever that method put in callDurationTV with "label: "
     * plus the formatted duration.
     */
    private void setDurationTV() {
        if (!callerIdEnabled) {
            // The cast assumes the application's feature view is the static feature view whenever
            // caller ID is off.
            callDurationTV.setText(((CalldoradoStaticFeatureView) calldoradoApplication.getFeatureView()).getAftercallSubtitleBottom());
        } else {
            if (isManualSearch && searchViewEt.getVisibility() == VISIBLE) {
                callDurationTV.setVisibility(GONE);
            } else {
                String callDurTxt = LocalizedStrings.getInstance(context).callDurationLabel;
                callDurTxt += ": ";
                callDurTxt += formatSeconds((int) callDuration);

                callDurationTV.setText(callDurTxt);
            }
        }
    }

    /**
     * Registers a one-time listener. After the next layout pass, it hides the duration view if its
     * last line was cut with an ellipsis, then removes itself so the check does not repeat.
     */
    private void checkForUsingExtendedCalldurationLayout(boolean isFirst) {
        callDurationTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = callDurationTV.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            Logger.logDebug(TAG, "checkForUsingExtendedCalldurationLayout: text is ellipsized");
                            callDurationTV.setVisibility(View.GONE);
                        }
                    }
                }
                callDurationTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Builds the call icon only on the first call and reuses it afterwards. Both branches color it
     * with the top text/icon color for the current spam flag.
     */
    private void setPhoneIconCollapsed() {

        if (phoneIcon == null) {
            phoneIcon = new SvgFontView(context, R.font.call);
            phoneIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    acListener.onPhoneClicked();
                }
            });
            ViewUtil.setSelectorOrRipple(context, phoneIcon, true);
        }

        Logger.logDebug(TAG, "isSpam = " + isSpam);

        if (isSpam) {
            phoneIcon.setTextColor(cc.getInfoTopTextIcon(isSpam));
        } else {
            phoneIcon.setTextColor(cc.getInfoTopTextIcon(false));
        }
    }

    /**
     * Does nothing until setPhoneIconCollapsed has created the icon. After that, the icon is shown
     * only while a formatted number is present.
     */
    private void togglePhoneIcon() {

        if (phoneIcon != null) {

            if (TextUtils.isEmpty(formattedPhoneNumber)) {
                Logger.logDebug(TAG, "togglePhoneIcon: GONE");
                phoneIcon.setVisibility(GONE);
            } else {
                Logger.logDebug(TAG, "togglePhoneIcon: VISIBLE");
                phoneIcon.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * The accessibility description is always set, but the click handler is attached only when a
     * listener was supplied.
     */
    private void setClickListeners() {

        phoneImageContainer.setContentDescription(LocalizedStrings.getInstance(context).callButtonDescription);

        if (acListener != null) {
            phoneImageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    acListener.onPhoneClicked();
                }
            });
        }
    }

    /**
     * A brand value of -1 means no logo. Any failure, such as a missing view or a bad resource id,
     * is logged and swallowed so that init can continue.
     */
    private void addAppLogo() {
        Logger.logDebug(TAG, "addLogoIcon()");
        // Add the app logo to the aftercall
        try {
            if (clientConfig.getAftercallConfig().getAftercallBrand() != -1) {
                ImageView srcImage = baseMainLayout.findViewById(R.id.app_logo);
                Bitmap appLogoBitmap = BitmapFactory.decodeResource(context.getResources(), clientConfig.getAftercallConfig().getAftercallBrand());
                srcImage.setImageBitmap(appLogoBitmap);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Failed to add BRAND");
            e.printStackTrace();
        }
    }

    /**
     * With caller ID off and a static feature view, the configured title wins. Otherwise, an
     * empty, unknown or placeholder name is replaced: by the unknown-caller label with all
     * punctuation removed (\p{P}) when a number exists, and by the no-number label when it does
     * not. Any other name is returned as is.
     */
    private String getName() {

        if (!callerIdEnabled && calldoradoApplication.getFeatureView() != null && calldoradoApplication.getFeatureView() instanceof CalldoradoStaticFeatureView) {
            return ((CalldoradoStaticFeatureView) calldoradoApplication.getFeatureView()).getAftercallTitle();
        } else {
            if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownCallerName) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).placeholderName)) {
                if (!TextUtils.isEmpty(formattedPhoneNumber)) {
                    return LocalizedStrings.getInstance(context).unknownCallerName.replaceAll("\\p{P}", "");
                } else {
                    return LocalizedStrings.getInstance(context).noNumberName;
                }
            } else {
                return name;
            }
        }
    }

    /**
     * Creates a fresh call icon on every pass and clears the container before adding it, so
     * repeated update calls do not stack icons. Spam uses the spam bottom color for the secondary
     * texts and the spam top color for the name.
     */
    private void setContactNameIconNumberTV() {
        contactNameTV.setText(getName());

        SvgFontView phoneIcon = new SvgFontView(context, R.font.call);

        if (isSpam) {
            phoneIcon.setTextColor(cc.getInfoBottomTextIcon(true));
            contactNameTV.setTextColor(cc.getInfoTopTextIcon(true));
            phoneNumberTV.setTextColor(cc.getInfoBottomTextIcon(true));
            callDurationTV.setTextColor(cc.getInfoBottomTextIcon(true));
            this.callStatusTV.setTextColor(cc.getInfoBottomTextIcon(true));
        } else {
            phoneIcon.setTextColor(Color.parseColor("#4D7109"));
            contactNameTV.setTextColor(cc.getTextColor());
            phoneNumberTV.setTextColor(cc.getTextColor());
            callDurationTV.setTextColor(cc.getTextColor());
            this.callStatusTV.setTextColor(cc.getTextColor());
        }

        ViewUtil.setSelectorOrRipple(context, phoneIcon, true);
        this.phoneImageContainer.setGravity(Gravity.CENTER);
        phoneIcon.setSize(20);
        phoneImageContainer.removeAllViews();
        phoneImageContainer.addView(phoneIcon);

        if (!callerIdEnabled) {
            phoneImageContainer.setVisibility(View.GONE);
        } else {
            phoneImageContainer.setVisibility(View.VISIBLE);
        }


        // Permission counts as missing on API 28+ without READ_CALL_LOG, or below API 23 when the
        // last call was not incoming (a search is offered for incoming calls). The API 23 to 27 range
        // always counts as granted.
        boolean hasPermission = !(Build.VERSION.SDK_INT >= 28 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < 23 && !CalldoradoApplication.getInstance(context).getPhoneState().isIncomingCall());

        // The search arrangement needs all of these at once: missing call-log permission, no
        // number, no committed search, an incoming call and caller ID enabled.
        if (!hasPermission && TextUtils.isEmpty(formattedPhoneNumber) && !wasSearchCommited && calldoradoApplication.getPhoneState().isIncomingCall() && callerIdEnabled) {

            //SEARCH LAYOUT
            Logger.logDebug(TAG, "setContactNameIconNumberTV: Layout 1 show search");
            layoutType = LAYOUT_TYPE_NO_NUMBER_NO_SEARCH;

            searchViewEt.setVisibility(VISIBLE);
            // Preset search text is consumed once by resetting it to an empty string. Because it
            // is then non-null, later passes still call setText, but with empty text.
            if (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getSearchText() != null) {
                searchViewEt.setText(CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getSearchText());
                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setSearchText("");
            }
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);
            ll_call.setVisibility(VISIBLE);
            contactNameTV.setVisibility(GONE);
            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);

            // The line shows the call start time as 24-hour HH:mm with US digits, for example
            // 14:05.
            String phoneTime = new SimpleDateFormat("HH:mm", Locale.US).format(CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallWasInitiated()) + "";
            phoneNumberTV.setText(phoneTime);
        } else if (!TextUtils.isEmpty(formattedPhoneNumber) && wasSearchCommited && callerIdEnabled) {
            //SEARCH TERM LAYOUT
            Logger.logDebug(TAG, "setContactNameIconNumberTV: Layout 2");
            // With a number and a committed search, the search box holds the number, the name
            // moves into phoneNumberTV and the number into callDurationTV. During init,
            // setDurationTV runs afterwards and can replace or hide that number; update does not
            // call it.
            layoutType = LAYOUT_TYPE_NUMBER_WITH_SEARCH;

            searchViewEt.setVisibility(VISIBLE);
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);
            ll_call.setVisibility(VISIBLE);
            contactNameTV.setVisibility(GONE);
            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);
            phoneNumberTV.setText(getName());
            callStatusTV.setVisibility(GONE);
            callDurationTV.setText(formattedPhoneNumber);
            searchViewEt.setText(formattedPhoneNumber);
            Logger.logDebug(TAG, "setContactNameIconNumberTV: setting number to " + getName());
        } else if (!callerIdEnabled || !(TextUtils.isEmpty(formattedPhoneNumber) || wasSearchCommited)) {
            //regular setContactNameIconNumberTV
            Logger.logDebug(TAG, "setContactNameIconNumberTV: Layout 3");
            // Reached when caller ID is off, or when a number exists and no search was committed.
            layoutType = LAYOUT_TYPE_NUMBER_NO_SEARCH;

            searchViewEt.setVisibility(GONE);
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);
            ll_call.setVisibility(View.VISIBLE);
            contactNameTV.setVisibility(View.VISIBLE);
            callDurationTV.setVisibility(View.VISIBLE);
            phoneNumberTV.setVisibility(View.VISIBLE);
            // With caller ID off, the top subtitle from the static feature view takes the place of
            // the number.
            if (callerIdEnabled) {
                phoneNumberTV.setText(formattedPhoneNumber);
            } else {
                phoneNumberTV.setText(((CalldoradoStaticFeatureView) calldoradoApplication.getFeatureView()).getAftercallSubtitleTop());
                callStatusTV.setVisibility(GONE);
                callDurationTV.setVisibility(VISIBLE);
            }
        } else {
            // Caller ID enabled, but no phone number or a search was already committed
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);
            ll_call.setVisibility(VISIBLE);
            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);


            String phoneTime = new SimpleDateFormat("HH:mm", Locale.US).format(CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallWasInitiated()) + "";
            phoneNumberTV.setText(phoneTime);
        }

        // Applied after every branch, so the secondary line gets touch feedback whatever text it
        // holds.
        ViewUtil.setSelectorOrRipple(context, phoneNumberTV, true);
    }

    /**
     * Builds "start HH:MM end HH:MM" plus a duration line. Each substring(0, 5) requires the
     * formatted timestamp to have at least five characters, or it throws
     * StringIndexOutOfBoundsException.
     */
    private String getNoNumberStatus() {
        return LocalizedStrings.getInstance(context).startTimeLabel + " " +
                PrefsUtil.formatTimestamp(CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallWasInitiated() + "").substring(0, 5) +
                " " + LocalizedStrings.getInstance(context).endTimeLabel + " " + PrefsUtil.formatTimestamp(CalldoradoApplication.getInstance(context).getPhoneState().getTimeAtHangup() + "").substring(0, 5) + "\n" + LocalizedStrings.getInstance(context).durationLabel + " " +
                formatSeconds((int) callDuration);
    }

    /**
     * A new avatar view replaces the container's content on every pass. With caller ID off, the
     * static feature view's circle image is used instead of the search contact.
     */
    private void setContactImage() {
        ContactAvatarView contactAvatarView = new ContactAvatarView(context);
        CircleImageView civ = contactAvatarView.getAvatarView();
        Search search = this.search;
        if (callerIdEnabled) {
            contactAvatarView.setContact(search, 3);
        } else {
            civ.setImageDrawable(((CalldoradoStaticFeatureView) calldoradoApplication.getFeatureView()).getCircleImage());
        }

        // This runs before setContactNameIconNumberTV in both init and update, so for spam getName
        // returns this spam label as the displayed name.
        if (isSpam) {
            name = LocalizedStrings.getInstance(context).spamName;
        }

        Logger.logDebug(TAG, "setContactImage: Not searchFromWic");

        contactViewContainer.removeAllViews();
        contactViewContainer.addView(civ, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        contactViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acListener != null) {
                    acListener.onContactClicked();
                }
            }
        });
    }

    /**
     * All lookups must come first. After that, setContactImage must precede
     * setContactNameIconNumberTV (spam name), and setContactNameIconNumberTV must precede
     * setDurationTV (search view visibility).
     */
    public void init() {
        phoneImageContainer = baseMainLayout.findViewById(R.id.phone_image);
        callDurationTV = baseMainLayout.findViewById(R.id.call_duration);
        contactNameTV = baseMainLayout.findViewById(R.id.contact_name_mini);

        searchViewEt = baseMainLayout.findViewById(R.id.aftercall_search_view);

        phoneNumberTV = baseMainLayout.findViewById(R.id.phonenumber);
        contactViewContainer = baseMainLayout.findViewById(R.id.rl_contactview_container);
        ll_call = baseMainLayout.findViewById(R.id.ll_call);
        top_container = baseMainLayout.findViewById(R.id.top_container);
        noNumberStatusTv = baseMainLayout.findViewById(R.id.no_number_status);
        callStatusTV = baseMainLayout.findViewById(R.id.call_status);
        // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll the
        // status text.
        callStatusTV.setSelected(true);

        setupSearch();
        setBackgroundDrawable();
        setContactImage();
        setContactNameIconNumberTV();
        addAppLogo();
        setPhoneIconCollapsed();
        setCallStatusTV();
        setClickListeners();
        setDurationTV();
    }

    /**
     * For spam, a right-to-left gradient of the two spam colors is used on the top container, the
     * dummy view and the call row. Otherwise both colors are equal, so the call row gets a flat
     * fill. That fill is the background color, or the text color at alpha 25 of 255 (about 10%).
     * The top container and dummy view get the main color.
     */
    public void setBackgroundDrawable() {
        GradientDrawable drawable = null;
        if (isSpam) {
            drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                    cc.getInfoBottomLeftBg(true), cc.getInfoBottomRightBg(true)});
        } else {

            int startColor;
            int endColor;

            if (clientConfig.getAftercallConfig().useBackgroundColor()) {
                startColor = cc.getBackgroundColor();
                endColor = cc.getBackgroundColor();
            } else {
                startColor = ColorUtils.setAlphaComponent(cc.getTextColor(), 25);
                endColor = ColorUtils.setAlphaComponent(cc.getTextColor(), 25);
            }

            float greenStartComponent[] = new float[3];
            float greenEndComponent[] = new float[3];

            Color.colorToHSV(startColor, greenStartComponent);
            Color.colorToHSV(endColor, greenEndComponent);

            greenEndComponent[2] = (float) (0.8 * greenEndComponent[2]);

            Color.HSVToColor(greenEndComponent);

            drawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{startColor, endColor});
        }


        if (isSpam) {
            top_container.setBackground(drawable);
            baseMainLayout.findViewById(R.id.dummy_id).setBackground(drawable);
        } else {
            top_container.setBackgroundColor(cc.getMainColor(isSpam));
            baseMainLayout.findViewById(R.id.dummy_id).setBackgroundColor(cc.getMainColor(isSpam));
        }
        ll_call.setBackground(drawable);

    }

    /**
     * Reports the arrangement chosen on the last pass, or -1 if no assigning branch has run.
     */
    public int getLayoutType() {
        return layoutType;
    }

    /**
     * The contact must be non-null. Its lookup key replaces the displayed name only when that key
     * is non-null.
     */
    public void updateView(Contact contact) {
        if (contact.getLookupKey() != null) {
            contactNameTV.setText(contact.getLookupKey());
        }
    }

    /**
     * May be called from any thread. The fields change at once, but the views are redrawn in a
     * task posted to the main looper. The duration text and click listeners are not redone here.
     */
    public void update(Search search) {
        this.search = search;
        isManualSearch = true;

        if (search != null) {
            name = search.getDisplayName(context);

            // When both are non-empty, the formatted phone below overrides the first phone number.
            if (!TextUtils.isEmpty(search.getFirstPhoneNumber())) {
                formattedPhoneNumber = search.getFirstPhoneNumber();
            }

            if (!TextUtils.isEmpty(search.getFormattedPhone())) {
                formattedPhoneNumber = search.getFormattedPhone();
            }

            // The spam flag changes only if the search has a first item; otherwise the previous
            // flag is kept.
            if (Search.getFirstItem(search) != null) {
                isSpam = search.isFirstItemSpam();
            }
        }

        // A null search still reaches this step, redrawing with the old name and number. The end
        // listener must be non-null, or the posted task throws a NullPointerException.
        new Handler(Looper.getMainLooper()).post(() -> {
            setBackgroundDrawable();
            setContactImage();
            setContactNameIconNumberTV();
            setPhoneIconCollapsed();
            setCallStatusTV();
            checkForUsingExtendedCalldurationLayout(false);
            onSearchEndListener.onSearchEnd();
        });
    }

    /**
     * Updates the shown call duration.
     *
     * @param callDuration the new call-duration
     */
    public void updateCallLogInfo(int callDuration) {
        // Only the stored value and the duration line change. The text stays the same when caller
        // ID is off, and the line is hidden if a manual search is showing the search view.
        this.callDuration = callDuration;
        setDurationTV();
    }

    @Override
    public String toString() {
        // Gathers the call data and search state into one string for logging.
        return "CardCallerInfo{" +
                "callType='" + callType + '\'' +
                ", name='" + name + '\'' +
                ", formattedPhoneNumber='" + formattedPhoneNumber + '\'' +
                ", isSpam=" + isSpam +
                ", isManualSearch=" + isManualSearch +
                ", search=" + search +
                ", callDuration=" + callDuration +
                ", acListener=" + acListener +
                '}';
    }

    /**
     * onPhoneClicked is fired by the phone container and by the lazily built call icon;
     * onContactClicked is fired by the avatar container.
     */
    public interface AcContentViewListener {
        void onPhoneClicked();

        void onContactClicked();
    }

    /**
     * Called on the main thread after update has finished redrawing the views.
     */
    public interface OnSearchEndListener {
        void onSearchEnd();
    }
}
