/*
 * Plain holder for a note's title, timestamp, color, priority and pinned state, filled once
 * through the constructor and then read or changed through accessors.
 */
package app.core;

import androidx.annotation.NonNull;

public class NoteItem   {

    private String title;
    private long date;
    private int color;
    private int priority;
    private boolean pinned;

    public NoteItem(String title, long date, int color, int priority, boolean pinned) {
        this.title = title;
        this.date = date;
        this.color = color;
        this.priority = priority;
        this.pinned = pinned;
    }

    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }


    public void setDate(long date) {
        this.date = date;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Priority has no setter, so it keeps the value given to the constructor.
     */
    public int getPriority() {
        return priority;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out priority and pinned, so two notes differing only in those print the same.
        return "Title: " + title + ", Color: " + color + ", Date: " + date;
    }
}
