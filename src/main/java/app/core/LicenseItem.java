package app.core;

/**
 * One row of the licenses screen (LicensesActivity, LicensesAdapter): the title shown in the list
 * and the licence text shown when the row is tapped.
 */
public class LicenseItem {
    private final String title;
    private final String licenseText;

    public LicenseItem(String title, String licenseText) {
        this.title = title;
        this.licenseText = licenseText;
    }

    public String getTitle() {
        return title;
    }

    public String getLicenseText() {
        return licenseText;
    }
}
