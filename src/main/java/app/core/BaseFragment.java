/*
 * Gives subclasses a shared view setup: onCreateView inflates the layout id the subclass returns,
 * then passes the root view to setupViews before returning it.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The return value of setupViews is ignored; the inflated root is what gets returned.
        setupViews(view);
        return view;
    }

    protected abstract int getLayoutId();
    protected abstract View setupViews(View rootView);
}
