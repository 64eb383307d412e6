/*
 * Builds a circular avatar for a caller and fills it with a contact photo, a spam icon, an
 * unknown-caller placeholder or letter initials. setContact stores the display type, name, number
 * and spam flag in fields and sets the border width and colors. It then either shows the spam icon
 * at once or starts ContactPhotoTask. That task looks up the contact by number and decodes its
 * photo off the main thread. Back on the main thread it hands the photo URI to Picasso or falls
 * back to setUnknownOrInitialsView, which reads the same fields, and the listener hears whether a
 * photo was loaded.
 */
package app.core;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.ui.data_models.ColorCustomization;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

/**
 * ContactAvatarView is a combined avatar image with extra spam views.
 * This is what selects images and calls the caching Picasso functions
 */
public class ContactAvatarView {

    public static final String TAG = "SY2";
    private Context context;

    /**
     * The single view this class owns and hands out through getAvatarView; every drawing method
     * writes into it.
     */
    private CircleImageView avatarView;

    private String displayName = "";
    private String phoneNumber = "";

    private boolean isSpam = false;

    /**
     * Layout variant passed to setContact. It picks the border width, the smaller sizes for type 1
     * and the borderless placeholder for type 5.
     */
    private int displayType;

    /**
     * Pixel widths computed once in the constructor from dp values, so they scale with screen
     * density.
     */
    private int borderWidthLarge, borderWidthMedium, borderWidthSmall, borderWidthThin, borderWidthHairline;

    public interface ContactAvatarListener {
        void onImageLoaded(View view);

        void onImageFailed();
    }

    /**
     * Optional; every notification checks it for null first, so no listener is required.
     */
    private ContactAvatarListener listener;

    private ColorCustomization colorCustomization;

    /**
     * Runs the contact photo lookup and decode in the background, then picks what to show on the
     * main thread. It reads the outer fields isSpam, displayName and displayType when it finishes,
     * not when it was started.
     */
    private class ContactPhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private String phoneNumber;
        private Bitmap photo;
        private Uri photoUri;

        public ContactPhotoTask(Context context, String phoneNumber) {
            this.context = context;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Without a contact URI there is nothing to decode, so null goes on to onPostExecute
            // and the fallback path.
            photoUri = lookupContactPhotoUri(phoneNumber);
            if (photoUri == null) {
                return null;
            }
            try {

                AppLog.logDebug(TAG, "context is null? " + (context == null) + ",       Uti is null? " + (photoUri == null));
                // The stream is null when the contact has no photo, which leaves photo null as
                // well.
                InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri);
                if (photoStream != null) {
                    try {
                        // decodeStream can also return null for data it cannot decode, which again
                        // leads to the fallback path.
                        photo = BitmapFactory.decodeStream(photoStream);
                    } finally {
                        try {
                            photoStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (SQLiteException ignored) {
            }


            return photo;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // When the caller is spam, the spam icon already drawn by setContact stays and no
            // photo or initials replace it.
            if (isSpam) {
                return;
            }
            // The decoded bitmap only proves a photo exists; Picasso loads the URI again so it can
            // resize and cache the image itself.
            if (bitmap != null && avatarView != null && context != null) {
                AppLog.logDebug(TAG, "Image bmp!=null, we have a contact image");

                // onlyScaleDown leaves photos smaller than the avatar size at their own size and
                // shrinks larger ones to fit.
                Picasso.get().load(photoUri)
                        .resize(CustomizationUtil.getAvatarSize(context), CustomizationUtil.getAvatarSize(context))
                        .onlyScaleDown()
                        .into(avatarView, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (listener != null)
                                    listener.onImageLoaded(avatarView);
                            }

                            @Override
                            public void onError(Exception e) {
                                if (listener != null)
                                    listener.onImageFailed();
                            }
                        });
            } else {
                // The listener hears of the failure before the placeholder or initials are drawn.
                if (listener != null)
                    listener.onImageFailed();
                AppLog.logDebug(TAG, "Image not existent on contact, using initals");
                setUnknownOrInitialsView(displayName, displayType);
            }
        }
    }

    /**
     * Returns a Contacts content URI for the contact matching the number, or null when
     * READ_CONTACTS is not granted, the number is null or empty, or no contact matches.
     */
    private Uri lookupContactPhotoUri(String phoneNumber) {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS) || phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        ContactApi.getApi();
        ContactApi.reset();
        Contact contact = ContactApi.getApi().getContactByPhone(context, phoneNumber);
        if (contact != null) {
            // Appending the contact id to CONTENT_URI gives the form that
            // openContactPhotoInputStream expects.
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId());
        }
        return null;
    }

    private synchronized void updateBorderWidth() {
        AppLog.logDebug(TAG, "createView: " + displayType + ", " + phoneNumber + ", " + displayName);
        // Types 3 and 6 share the medium width; type 2 or any value not listed leaves the current
        // border width unchanged.
        switch (displayType) {
            case 0:
                avatarView.setBorderWidth(borderWidthSmall);
                break;
            case 1:
                avatarView.setBorderWidth(borderWidthThin);
                break;
            case 3:
                avatarView.setBorderWidth(borderWidthMedium);
                break;
            case 4:
                avatarView.setBorderWidth(borderWidthLarge);
                break;
            case 5:
                avatarView.setBorderWidth(borderWidthHairline);
                break;
            case 6:
                avatarView.setBorderWidth(borderWidthMedium);
                break;

        }
    }

    private void showSpamView() {
        AppLog.logDebug(TAG, "createSpamView");
        CustomizationUtil.dpToPx(context, 10);
        ViewUtil.setRoundBackground(avatarView, 0, CustomizationUtil.convertDpToPixel(33, context));


        // With overlay on, the 5 px border is drawn on top of the icon rather than shrinking the
        // image area inside it.
        avatarView.setBorderOverlay(true);
        avatarView.setBorderWidth(5);

        avatarView.setImageResource(R.drawable.cdo_ic_spam_caller);
    }


    /**
     * Draws the unknown-caller placeholder when the name is missing or means unknown, and a letter
     * tile with initials otherwise. Sizes are in dp before conversion: text 26 and width 72 by
     * default, 16 and 42 for type 1.
     */
    private void setUnknownOrInitialsView(String tempName, int displayType) {
        if (avatarView == null) {
            return;
        }
        AppLog.logDebug(TAG, "setUnknownOrInitialsView");
        int pad = CustomizationUtil.dpToPx(context, 20);
        int textSize = 26;
        int viewWidth = 72;
        int padUnknown = pad;
        int iconSize = 80;
        // Type 1 uses the smaller avatar layout
        if (displayType == 1) {
            textSize = 16;
            padUnknown = CustomizationUtil.dpToPx(context, 8);
            iconSize = CustomizationUtil.convertDpToPixel(34, context);
            viewWidth = 42;
        }

        avatarView.setVisibility(View.VISIBLE);

        // A name counts as unknown when it is null, empty or only whitespace. It also counts when
        // it matches, ignoring case, the localized unknown or anonymous label, or the unknown
        // label with its punctuation removed, so a name without the label's trailing period still
        // matches.
        if (tempName == null || TextUtils.isEmpty(tempName) || TextUtils.getTrimmedLength(tempName) == 0 || tempName.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownLabel) ||
                tempName.equalsIgnoreCase(LocalizedStrings.getInstance(context).anonymousLabel) ||
                tempName.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownLabel.replaceAll("\\p{P}", ""))) {
            View toBitmapView = null;

            AppLog.logDebug(TAG, "Display unknown placeholder image");

            // Type 5 uses a fixed 50 dp drawable without tinting; every other type uses a tinted
            // vector font icon sized and padded for the layout.
            if (displayType == 5) {
                ImageView borderlessUnknown = new ImageView(context);
                toBitmapView = borderlessUnknown;
                borderlessUnknown.setLayoutParams(new ViewGroup.LayoutParams(CustomizationUtil.convertDpToPixel(50, context),
                        CustomizationUtil.convertDpToPixel(50, context)));
                borderlessUnknown.setBackground(AppCompatResources.getDrawable(context, R.drawable.cdo_ic_noanswer_unknown));
            } else {
                SvgFontView unknownCallerIcon = new SvgFontView(context, R.font.svg_unknown_caller);
                toBitmapView = unknownCallerIcon;
                unknownCallerIcon.setColor(colorCustomization.getInfoCircleImage(false));
                unknownCallerIcon.setSize(iconSize);
                unknownCallerIcon.setPadding(padUnknown, padUnknown, padUnknown, padUnknown);
            }

            float[] colorHSV = new float[3];
            Color.colorToHSV(colorCustomization.getMainAccentColor(), colorHSV);
            // Moves brightness 80% of the way toward full while keeping hue and saturation, e.g. a
            // value of 0.5 becomes 1 - 0.5 * 0.2 = 0.9, giving a pale tint of the accent color.
            colorHSV[2] = 1f - (1f - colorHSV[2]) * 0.2f;
            int lighterBackgroundColor = Color.HSVToColor(colorHSV);
            ViewUtil.setRoundBackground(avatarView, lighterBackgroundColor,
                    CustomizationUtil.convertDpToPixel(33, context));
            try {
                // The placeholder view is never attached to a layout, so it is rendered to a
                // bitmap and that bitmap becomes the image. If rendering throws, the avatar keeps
                // what it showed before.
                avatarView.setImageBitmap(
                        (ViewUtil.convertViewToBitmap(toBitmapView)));
            } catch (Exception e) {
            }
        } else if (!TextUtils.isEmpty(tempName)) {
            AppLog.logDebug(TAG, "Name NOT empty");
            String nameForInitialsReverse = "";
            String nameForInitialsReverseBack = "";
            // Only the first and last space-separated words are used. For "Anna Maria Lee" the
            // loop leaves "Anna" and ".Lee", and a single word leaves the second part empty.
            String[] arr = tempName.split(" ");

            for (int i = 0; i < arr.length; i++) {

                if (arr.length == 1) {
                    nameForInitialsReverse = arr[0];
                    nameForInitialsReverseBack = "";
                    continue;
                }
                nameForInitialsReverse = arr[0] + "";
                nameForInitialsReverseBack = "." + arr[arr.length - 1];
            }

            AppLog.logDebug(TAG, "Firstname: " + nameForInitialsReverse);
            AppLog.logDebug(TAG, "Lastname: " + nameForInitialsReverseBack);


            int letterTileBackColor;
            // In dark mode the tile is filled with the accent color, otherwise with the info
            // circle background, which depends on the spam flag.
            if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
                letterTileBackColor = colorCustomization.getMainAccentColor();
            } else {
                letterTileBackColor = colorCustomization.getInfoCircleBg(isSpam);
            }

            // Takes the first letter of the first word plus the first two characters of the dotted
            // last word, so "Anna Maria Lee" gives "A.L" and "Anna" gives "A". The dot prefix
            // means the second part has at least two characters whenever it is non-empty.
            String letterTextInitials = ((!TextUtils.isEmpty(nameForInitialsReverse)) ? nameForInitialsReverse.substring(0, 1) : "") + ((!TextUtils.isEmpty(nameForInitialsReverseBack)) ? nameForInitialsReverseBack.substring(0, 2) : "");

            LetterTileDrawable letterTileDrawable = LetterTileDrawable.builder()
                    .shape()
                    .width(CustomizationUtil.convertDpToPixel(viewWidth, context))
                    .height(CustomizationUtil.convertDpToPixel(viewWidth, context))
                    .fillColor(letterTileBackColor)
                    .textSize(CustomizationUtil.convertDpToPixel(textSize, context))
                    .build()
                    .withStyle()
                    .setText(letterTextInitials, 0);
            avatarView.setImageDrawable(letterTileDrawable);
            // The circle fill behind the tile swaps roles too: dark mode uses the info circle
            // background, and light mode uses the same lightened accent as the placeholder.
            if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
                avatarView.setFillColor(colorCustomization.getInfoCircleBg(isSpam));
            } else {
                float[] colorHSV = new float[3];
                Color.colorToHSV(colorCustomization.getMainAccentColor(), colorHSV);
                colorHSV[2] = 1f - (1f - colorHSV[2]) * 0.2f;
                int lighterBackgroundColor = Color.HSVToColor(colorHSV);
                avatarView.setFillColor(lighterBackgroundColor);
            }
        }
    }

    /**
     * Creates the owned CircleImageView and caches the color scheme and border widths; the view
     * stays empty until setContact is called.
     */
    public ContactAvatarView(Context context) {
        this.context = context;
        avatarView = new CircleImageView(context);
        colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();

        CustomizationUtil.convertDpToPixel(42, context);
        CustomizationUtil.convertDpToPixel(42, context);
        CustomizationUtil.convertDpToPixel(42, context);
        CustomizationUtil.convertDpToPixel(42, context);
        CustomizationUtil.convertDpToPixel(42, context);
        CustomizationUtil.convertDpToPixel(50, context);
        CustomizationUtil.convertDpToPixel(1, context);

        borderWidthLarge = CustomizationUtil.convertDpToPixel(2, context);
        borderWidthMedium = CustomizationUtil.convertDpToPixel(2, context);
        borderWidthSmall = CustomizationUtil.convertDpToPixel(2, context);
        borderWidthThin = CustomizationUtil.convertDpToPixel(1, context);
        borderWidthHairline = CustomizationUtil.convertDpToPixel(1, context);
    }

    public CircleImageView getAvatarView() {
        return avatarView;
    }

    /**
     * Entry point for showing a caller. It must run on the main thread, since it touches the view
     * and starts an AsyncTask.
     */
    public void setContact(Search search, int type) {
        displayType = type;
        updateBorderWidth();

        // With no search result the number comes from the current phone state, or is the unknown
        // label if that is empty. The name is the unknown label, so the result is the unknown
        // placeholder unless a matching contact has a photo.
        if (search == null) {
            if (TextUtils.isEmpty(CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber())) {
                phoneNumber = LocalizedStrings.getInstance(context).unknownLabel;
            } else {
                phoneNumber = CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();
            }
            displayName = LocalizedStrings.getInstance(context).unknownLabel;
        } else {
            phoneNumber = search.getFormattedPhone();
            isSpam = search.isFirstItemSpam();
            search.isBusiness();

            // Falls back to the first raw number when no formatted one is available.
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = search.getFirstPhoneNumber();
            }
            displayName = search.getDisplayName(context);
        }

        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
            avatarView.setFillColor(colorCustomization.getInfoCircleBg(isSpam));
            if (isSpam) {
                avatarView.setBorderColor(colorCustomization.getInfoCircleBg(true));
            } else {
                avatarView.setBorderColor(colorCustomization.getInfoCircleBorder());
            }
        } else {
            // Light mode fills the circle with the accent color at alpha 25 of 255 (255 * 0.1
            // truncated), a faint wash behind the image.
            avatarView.setFillColor(ColorUtils.setAlphaComponent(colorCustomization.getMainAccentColor(),
                    (int) (255 * 0.1f)));
            avatarView.setBorderColor(colorCustomization.getInfoCircleBg(isSpam));
        }

        // A search that yields no number at all falls back to the phone state number.
        if (phoneNumber == null) {
            phoneNumber = CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();
        }

        avatarView.setVisibility(View.VISIBLE);

        // Spam callers skip the contact lookup entirely and get the spam icon at once.
        if (isSpam) {
            showSpamView();
        } else {
            new ContactPhotoTask(context, phoneNumber).execute();
        }
    }

    public void setListener(ContactAvatarListener listener) {
        this.listener = listener;
    }
}
