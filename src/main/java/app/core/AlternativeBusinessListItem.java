/*
 * Read-only holder for one business entry (title, description, rating, phone number, type and
 * image colour) exposed through getters; toString prints all six fields under the label
 * ABListItem.
 */
package app.core;

public class AlternativeBusinessListItem {

    private String title;
    private String description;
    private int rating;
    private String phoneNumber;
    private int type;
    /**
     * Stored as an int like the other numeric fields; the shown code only returns and prints it.
     */
    private int imageColor;

    public int getImageColor(){return imageColor;}

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getRating() {
        return rating;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ABListItem{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", rating=" + rating +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", type=" + type +
                ", imageColor=" + imageColor +
                '}';
    }
}
