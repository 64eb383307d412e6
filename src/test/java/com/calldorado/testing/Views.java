package com.calldorado.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

/** Finds views on screen the way a user does: by what they are or the text they show. */
public final class Views {
    private Views() {
    }

    /** The first view under root (root included, depth first) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing this text (case ignored), or null. */
    public static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText())));
    }
}
