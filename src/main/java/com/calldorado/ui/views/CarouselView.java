/*
 * Builds a horizontally scrolling row of action buttons from the comma-separated keyword list in
 * the aftercall config. init first filters that list: it drops quicksms when SMS sending is
 * unavailable, drops block when hidden blocking is enabled, and can swap one entry into slot 3. It
 * then inflates one item per keyword, giving each a gradient font icon or a custom image. When a
 * listener is present, each item also gets a click handler that forwards to
 * CarousellItemClickListener. Each built item is appended to carouselItemList in display order,
 * which is what getCarouselPosition searches. changeContactToEdit rebuilds the whole row from
 * scratch.
 */
package com.calldorado.ui.views;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.IconCustomization;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.ClientConfig;
import com.calldorado.search.Search;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CarouselView extends HorizontalScrollView {

    private static final String TAG = CarouselView.class.getSimpleName();

    private String callType;
    private String name;
    private String number;
    private boolean isSearch;
    private boolean isCia;
    private boolean isBusiness;
    private boolean isSpam;
    private boolean isInContacts;
    private boolean manualSearch;
    private int rating;
    private long callDuration = 0;
    private int debugCounter = 0;
    /**
     * Kept so that init can be re-run later by changeContactToEdit, and so that click handlers and
     * padding lookups can reach resources.
     */
    private Context context;
    private SvgFontView saveEditFontView;
    private Search search;
    /**
     * Parallel to the views added to the container, so an index in this list is the item's
     * on-screen position; it is replaced with a new list on every init.
     */
    private ArrayList<CarouselItem> carouselItemList;
    /**
     * When null, init attaches no click handlers, so the items are display-only.
     */
    private CarousellItemClickListener carousellItemClickListener;

    /**
     * Receives taps on carousel items, one method per config keyword; onBlock also gets the tapped
     * view. The contact keyword calls either onEditContact or onAddContact, depending on
     * isInContacts at the moment of the tap.
     */
    public interface CarousellItemClickListener {

        void onCall();

        void onSmsQuick();

        void onAddContact();

        void onEditContact();

        void onBlock(View view);

        void onSettings();

        void onShare();

        void onRemind();

        void onSms();
    }

    /**
     * No listener and no contact state are set here, so the row shows the config order with the
     * add-contact icon, and nothing reacts to taps.
     */
    public CarouselView(Context context) {
        super(context);
        this.context = context;
        init(-1);
    }

    /**
     * Interactive form: every keyword that has a handler gets one wired to this listener, and the
     * config order is kept unchanged.
     */
    public CarouselView(Context context, String callType, String name, String number, boolean isCia, boolean isBusiness, boolean isSpam, boolean isSearch, Search search, boolean isInContacts, CarousellItemClickListener carousellItemClickListener) {
        super(context);
        this.context = context;
        this.callType = callType;
        this.name = name;
        this.number = number;
        this.isCia = isCia;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.carousellItemClickListener = carousellItemClickListener;
        init(-1);

    }

    /**
     * Display-only form, since the listener is null. highlightedAction is an index into the
     * filtered list, and that entry is swapped into slot 3.
     */
    public CarouselView(Context context, String callType, String name, String number, boolean isCia, boolean isBusiness, boolean isSpam, boolean isSearch, Search search, boolean isInContacts, int highlightedAction) {
        super(context);
        this.context = context;
        this.callType = callType;
        this.name = name;
        this.number = number;
        this.isCia = isCia;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.carousellItemClickListener = null;
        init(highlightedAction);
    }

    /**
     * Removes the block button and shifts the following buttons one place left.
     *
     * @param serverList the configured buttons
     * @return the new modified list
     */
    public String[] modifyItensList(String[] serverList) {
        // The array is not copied, so the shifting below writes into the caller's serverList. With
        // no block entry, or with the flag off, that same array is returned unchanged.
        String[] newList = serverList;

        // Becomes true at the first block entry, but only if hidden blocking is enabled; it stays
        // true for the rest of the loop.
        boolean shouldModify = false;
        for (int i = 0; i < newList.length; i++) {
            if ("block".equals(newList[i]) && ClientConfig.isActiveButNotVisibleBlockingEnabled(context)) {
                shouldModify = true;
            }

            // From the block slot onward, each slot takes its right neighbour. For example,
            // [phone, block, message, share] becomes [phone, message, share, share]. The last slot
            // is never overwritten, so it ends up duplicated.
            if (shouldModify && i < newList.length - 1) {
                newList[i] = newList[i + 1];
            }
        }
        if (shouldModify) {
            // Truncation drops that duplicated last slot, giving [phone, message, share]. A block
            // in the last position is removed by this step alone.
            newList = Arrays.copyOfRange(newList, 0, newList.length - 1);
        }

        return newList;
    }

    public void init(int highlightedAction) {

        String carouselItems = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getCarouselItems();

        // Below API 23, or when SEND_SMS is not declared in the manifest, quick SMS is removed.
        // Only the text "quicksms," followed by a comma matches, so a quicksms that is the final
        // entry stays in the list.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !PermissionsUtil.isPermissionOnManifest(context, Manifest.permission.SEND_SMS)) && carouselItems != null) {
            carouselItems = carouselItems.replaceAll("quicksms,", "");
        }

        String[] itensList = carouselItems.split(",");
        itensList = modifyItensList(itensList);

        // Swaps slot 3 with the requested index. For [phone, contact, message, share, remind,
        // settings] and index 5, slot 3 becomes settings and slot 5 becomes share. The list needs
        // at least four entries and an index in range, otherwise the array access throws.
        if (highlightedAction != -1) {
            String temp = itensList[3];
            itensList[3] = itensList[highlightedAction];
            itensList[highlightedAction] = temp;
        }

        this.setHorizontalScrollBarEnabled(false);


        // Inflates the container layout into this view; changeContactToEdit clears it with
        // removeAllViews before calling init again.
        inflate(context, R.layout.cdo_carousel_view, this);
        LinearLayout layout = findViewById(R.id.carousel_container);
        carouselItemList = new ArrayList<>();

        IconCustomization iconCustomization = CalldoradoApplication.getInstance(context).getIconCustomization();
        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();

        for (int i = 0; i < itensList.length; i++) {

            // Each item is inflated without a parent and is added to the container only after it
            // has been fully configured, at the end of the loop.
            LinearLayout linearLayout = (LinearLayout) inflate(context, R.layout.cdo_carousel_list_item, null);
            RelativeLayout carouselItem = linearLayout.findViewById(R.id.carousel_item);
            CarouselItem item = new CarouselItem();


            int paddingTopBottom = context.getResources().getDimensionPixelSize(R.dimen.padding_top_bottom);
            // The side padding depends only on the total number of items, so every item gets the
            // same value.
            int paddingSides = adjustPadding(itensList.length);
            ((LinearLayout) linearLayout.findViewById(R.id.carousel_item_container)).setPadding(paddingSides, paddingTopBottom, paddingSides, paddingTopBottom);


            // Text views with the icons
            final SvgFontView itemView = new SvgFontView(context);
            itemView.setTextColor(Color.WHITE);
            int paddings = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_padding);
            itemView.setPadding(paddings, paddings, paddings, paddings);

            // Both values keep their defaults for keywords the switch does not match. Such an item
            // then shows a bare icon view with no background, no click handler and a null item
            // type, but it is still added to the list.
            GradientDrawable grd = null;
            int customResId = 0;

            switch (itensList[i]) {
                case "phone":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#00a8c5"), Color.parseColor("#73e9a9")});

                    // A custom icon resource, if any, later replaces both the font icon and the
                    // gradient for this item.
                    customResId = iconCustomization.getCallAction();

                    itemView.setIcon(context, R.font.call);

                    // This check is repeated in each case: items are only clickable when the
                    // interactive constructor supplied a listener.
                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onCall();
                            }
                        });
                    }


                    item.setItemType(CarouselItemType.Call);
                    break;
                case "block":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#f64848"), Color.parseColor("#f095ff")});

                    itemView.setIcon(context, R.font.block);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onBlock(view);
                            }
                        });
                    }


                    item.setItemType(CarouselItemType.Settings);
                    break;
                case "contact":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#2e3192"), Color.parseColor("#8bfcfe")});

                    // The icon is chosen once, at build time; changeContactToEdit flips the flag
                    // and rebuilds so the edit icon appears.
                    if (isInContacts) {
                        customResId = iconCustomization.getEditContactAction();
                        itemView.setIcon(context, R.font.aftercall_edit);
                    } else {
                        customResId = iconCustomization.getSaveContactAction();
                        itemView.setIcon(context, R.font.add_contact);
                    }


                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The field is read when the tap happens, so it reflects any
                                // change made after the item was built.
                                if (isInContacts) {
                                    carousellItemClickListener.onEditContact();
                                } else {
                                    carousellItemClickListener.onAddContact();
                                }

                            }
                        });
                    }

                    item.setItemType(CarouselItemType.ContactSaveEdit);
                    break;
                case "message":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#fe9c88"), Color.parseColor("#f5d961")});

                    customResId = iconCustomization.getMessageAction();

                    itemView.setIcon(context, R.font.wic_message);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onSms();
                            }
                        });
                    }

                    item.setItemType(CarouselItemType.Sms);
                    break;
                case "quicksms":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#94c080"), Color.parseColor("#d1e26e")});

                    customResId = iconCustomization.getQuickMessageAction();

                    itemView.setIcon(context, R.font.wic_message);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onSmsQuick();
                            }
                        });
                    }


                    item.setItemType(CarouselItemType.SmsQuick);
                    break;
                case "settings":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#383838"), Color.parseColor("#bdbdbd")});

                    customResId = iconCustomization.getSettingsAction();

                    itemView.setIcon(context, R.font.settings);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onSettings();
                            }
                        });
                    }


                    break;
                case "remind":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});

                    itemView.setIcon(context, R.font.action_reminder);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onRemind();
                            }
                        });
                    }


                    item.setItemType(CarouselItemType.Remind);
                    break;
                case "share":

                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});

                    itemView.setIcon(context, R.font.share);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onShare();
                            }
                        });
                    }


                    item.setItemType(CarouselItemType.Share);
                    break;

                // The gradient colours come from the colour customization rather than fixed
                // values. No click handler and no custom icon are set here, even when a listener
                // exists.
                case "native":
                    grd = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getInfoBottomLeftBg(false), CalldoradoApplication.getInstance(context).getColorCustomization().getInfoBottomRightBg(false)});
                    itemView.setIcon(context, R.font.native_recorder);
                    item.setItemType(CarouselItemType.Native);
                    break;
            }


            ViewUtil.setSelectorOrRipple(context, itemView, true);

            // Both 0 and -1 are treated as having no custom icon. With a custom icon, only the
            // image is added: the gradient and the font icon view are left unused, and setItemView
            // is not called.
            if (customResId != 0 && customResId != -1) {
                ImageView iconImage = new ImageView(context);
                iconImage.setImageResource(customResId);
                carouselItem.addView(iconImage);
            } else {
                int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_radius);
                if (grd != null) {
                    // setCornerRadii takes an x and y radius for each of the four corners, so
                    // eight equal values round every corner by the same amount.
                    grd.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                    carouselItem.setBackgroundDrawable(grd);
                }

                carouselItem.addView(itemView);
                item.setItemView(itemView);
            }
            linearLayout.setBackgroundColor(colorCustomization.getCardBg());

            layout.addView(linearLayout);

            // Added in the same order as the views, which keeps the list indices aligned with
            // on-screen positions.
            carouselItemList.add(item);

        }
    }

    /**
     * Returns the left and right padding for each item. Up to five items split the free width
     * evenly. For example, with a screen of 1080, outer margin 16 and item size 120, four items
     * leave 1080-32-480=568, and 568/8 gives 71 per side.
     */
    public int adjustPadding(int quantityItems) {
        // More than 5 icons are spread out differently
        if (quantityItems > 5) {
            // Any count above five is computed as six, so the padding stops shrinking and extra
            // items simply extend the scroll width.
            quantityItems = 6;
        }
        int outerMargins = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer) * 2;
        int itemsWidth = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_size) * quantityItems;
        int freeWidth = DeviceUtil.getScreenWidth(context) - outerMargins - itemsWidth;
        // Integer division truncates, so any leftover pixels stay unused at the row's end.
        int thin = freeWidth / (quantityItems * 2);
        // The cast is only used when the count is six, where the divisor is 9. With the numbers
        // above, 1080-32-720=328 and 328/9 gives 36. Six items then take 12/9 of the free width in
        // padding, so the row overflows the screen and scrolls.
        int large = freeWidth / (int) (quantityItems * 1.5);
        if (quantityItems > 5) {
            return large;
        } else {
            return thin;
        }
    }

    /**
     * Rebuilds with init(-1), so any highlighted swap applied by the constructor is not reapplied.
     * The listener and the other fields are kept.
     */
    public void changeContactToEdit() {
        isInContacts = true;
        removeAllViews();
        init(-1);
    }


    /**
     * Records only the type of each built item; getCarouselPosition matches on that type.
     */
    public class CarouselItem {

        private CarouselItemType itemType;

        public void setItemView(SvgFontView itemView) {

        }

        public void setItemType(CarouselItemType item) {
            this.itemType = item;
        }
    }

    /**
     * Returns the live list, which is replaced on each rebuild, so a reference kept across
     * changeContactToEdit goes stale.
     */
    public ArrayList<CarouselItem> getCarouselItemList() {
        return carouselItemList;
    }

    /**
     * Linear search returning the index of the first item with the given type, or -1 if none has
     * it. For example, [Call, ContactSaveEdit, Sms] searched for Sms gives 2.
     */
    public int getCarouselPosition(CarouselItemType carouselItemType) {
        int position = 0;

        for (CarouselItem carouselItem : carouselItemList) {
            if (carouselItem.itemType == carouselItemType) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public enum CarouselItemType {
        Call, SmsQuick, ContactSaveEdit, Sms, Settings, Share, Remind, Native, Block
    }
}
