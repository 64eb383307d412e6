/*
 * Stand-in for androidx.viewbinding:viewbinding (ViewBinding), which the build does not take from a
 * registry; only the member the project's bindings use.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding that holds the root view of the layout it was made for. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
