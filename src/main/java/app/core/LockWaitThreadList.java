/*
 * A copy-on-write list of LockWaitThread items, so iteration works on a snapshot; it can describe
 * itself in one line and be emptied.
 */
package app.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class LockWaitThreadList extends CopyOnWriteArrayList<LockWaitThread> {


    public LockWaitThreadList() {
    }

    /**
     * Returns "Empty!" when there are no items; otherwise each description is followed by a space,
     * including the last.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        if (this.isEmpty()) {
            builder.append("Empty!");
        } else {
            for (LockWaitThread item : this) {
                builder.append(item.getDescription()).append(" ");
            }
        }
        return builder.toString();
    }

     public void clearAll() {
        removeAll(this);
    }
}
