/*
 * Plain mutable record for one call entry: title, phone number, integer type, optional note,
 * enabled flag, count and integer state, read and written only through getters and setters with no
 * checks.
 */
package app.core;

public class CallInfo {
    private String title;
    private String phoneNumber;
    /**
     * With the no-argument constructor, type, count and state start at 0, note at null, enabled at
     * false, and title and phone number at null.
     */
    private int type = 0;
    private String note = null;
    private int count = 0;
    private boolean enabled;
    private int state = 0;

    public CallInfo(){

    }

    /**
     * enabled comes before count and state here, unlike the field order; count and state are both
     * int, so swapping those two arguments still compiles.
     */
    public CallInfo(String title, String pNum, int type, String note, boolean enabled, int count, int state)
    {
        this.title = title;
        this.phoneNumber = pNum;
        this.type = type;
        this.note = note;
        this.enabled = enabled;
        this.count = count;
        this.state = state;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getState() {
        return state;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(int state) {
        this.state = state;
    }
}
