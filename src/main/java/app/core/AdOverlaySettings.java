/*
 * Holds ad overlay settings as three mutable fields with plain getters and setters: a token, an
 * enabled flag and a label, with no validation or copying on either side.
 */
package app.core;

public class AdOverlaySettings {

    private String token;

    private boolean enabled;

    /**
     * Starts as an empty string, while token starts null and enabled starts false, so an unset
     * label reads as "" rather than null.
     */
    private String label = "";

    /**
     * @return String
     */
    public String getToken() {
        return token;
    }

    /**
     * @return void
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return void
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
