/*
 * Shows a two-button confirmation dialog whose buttons report to a ConfirmListener, with a
 * progress bar that can stand in for the buttons while work runs. The constructor stores the texts
 * and colors and then calls show, which runs onCreate, so the views exist once construction
 * returns and setContent, setLoading and showConfirm can be used from then on. showConfirm turns
 * it into a single-button dialog in which the back key also counts as the positive answer.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

public class ConfirmDialog extends Dialog {

    /**
     * Texts and colors are kept in fields because the views they go into are only created in
     * onCreate.
     */
    private String header, content, noLabel, yesLabel;
    private int noColor, yesColor;
    private ConfirmListener listener;
    private TextView headerText, contentText, yesText, noText;
    private ProgressBar progressBar;
    private ConstraintLayout rootLayout;
    private boolean isConfirmMode = false;

    public ConfirmDialog(@NonNull Context context, String header, String content,
                         String no, String yes, int noColor, int yesColor, ConfirmListener listener) {
        super(context);
        this.header = header;
        this.content = content;
        this.noLabel = no;
        this.yesLabel = yes;
        this.noColor = noColor;
        this.yesColor = yesColor;
        this.listener = listener;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android rejects the request
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.cdo_dialog_material_progress);
        rootLayout = findViewById(R.id.cdo_dialog_material_progress_root_cl);
        headerText = findViewById(R.id.cdo_dialog_material_progress_header_tv);
        contentText = findViewById(R.id.cdo_dialog_material_progress_content_tv);
        noText = findViewById(R.id.cdo_dialog_material_progress_no_tv);
        yesText = findViewById(R.id.cdo_dialog_material_progress_yes_tv);
        progressBar = findViewById(R.id.cdo_dialog_material_progress_pb);

        headerText.setText(header);
        contentText.setText(content);
        noText.setText(noLabel);
        yesText.setText(yesLabel);

        rootLayout.setBackgroundColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getBackgroundColor());
        headerText.setTextColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getDialogHeaderText());
        contentText.setTextColor(CalldoradoApplication.getInstance(getContext()).getColorCustomization().getDialogSummaryText());
        noText.setTextColor(noColor);
        yesText.setTextColor(yesColor);

        noText.setOnClickListener(view -> listener.onNegativeClick(this));
        yesText.setOnClickListener(view -> listener.onPositiveClick(this));

        ViewUtil.setSelectorOrRipple(getContext(), noText, true);
        ViewUtil.setSelectorOrRipple(getContext(), yesText, true);

        try {
            // The dialog is made 90% of the screen width, e.g. 972 px on a 1080 px wide display;
            // if this throws, the error is printed and the default width stays.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.90);
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getWindow().getAttributes());
            layoutParams.width = width;
            getWindow().setAttributes(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Leaves the dialog in its normal state: progress bar gone, both buttons visible and
        // clickable.
        setLoading(false);
    }

    public void setContent(String msg) {
        // A null or empty message is ignored and the current text stays.
        if (msg != null && msg.length() > 0) {
            contentText.setText(msg);
        }
    }

    public void setLoading(boolean loading) {
        // While loading, the buttons are INVISIBLE rather than GONE so the layout keeps its size,
        // and their click handlers are removed so no answer can be given. Turning loading off
        // shows both buttons again and re-attaches handlers that call whatever listener the field
        // holds at that moment.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            yesText.setVisibility(View.INVISIBLE);
            noText.setVisibility(View.INVISIBLE);
            noText.setOnClickListener(null);
            yesText.setOnClickListener(null);
        } else {
            progressBar.setVisibility(View.GONE);
            yesText.setVisibility(View.VISIBLE);
            noText.setVisibility(View.VISIBLE);
            noText.setOnClickListener(view -> listener.onNegativeClick(this));
            yesText.setOnClickListener(view -> listener.onPositiveClick(this));
        }
    }

    /**
     * Replaces the listener and leaves only the positive button, labelled with title.
     * isConfirmMode is never cleared, so from here on the back key acts as a positive click.
     */
    public void showConfirm(String title, @NonNull ConfirmListener listener) {
        isConfirmMode = true;
        this.listener = listener;
        yesText.setVisibility(View.VISIBLE);
        yesText.setText(title);
        yesText.setOnClickListener(view -> listener.onPositiveClick(this));
        noText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In confirm mode back does not cancel the dialog; it is routed to the positive answer
        // instead.
        if (isConfirmMode) {
            listener.onPositiveClick(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both callbacks receive the dialog itself, so the handler can call setLoading, showConfirm or
     * dismiss on it.
     */
    public interface ConfirmListener {
        void onNegativeClick(ConfirmDialog dialog);

        void onPositiveClick(ConfirmDialog dialog);
    }

}
