/*
 * Returns fixed integer sizes with no context or unit conversion, so each getter yields the same
 * value on every call. The values do not rise with the names: getTextSizeXLarge returns 14, below
 * getTextSizeMedium's 20, and getSpacingXSmall returns 16, above getSpacingSmall's 12.
 */
package app.core;

public class Dimens {
    public static int getSpacingMedium() {
        return 18;
    }

    public static int getSpacingTiny() {
        return 3;
    }

    public static int getSpacingSmall() {
        return 12;
    }

    public static int getSpacingLarge() {
        return 18;
    }

    public static int getTextSizeSmall() {
        return 12;
    }

    public static int getIconSizeLarge() {
        return 48;
    }


    public static int getCornerRadiusLarge() {
        return 90;
    }

    public static int getLineCount() {return 1;}

    public static int getTextSizeMedium() {return 20;}

    public static int getTextSizeXLarge() {return 14;}

    public static int getTextSizeTitle() {return 18;}

    public static int getSpacingXSmall() {return 16;}

    public static int getIconSizeMedium() {return 32;}

    public static int getIconSizeSmall() {return 24;}

    public static int getTextSizeCaption() {return 16;}

    public static int getBannerHeight() {return 72;}
}
