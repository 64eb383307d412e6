/*
 * Shows a cancelable dialog containing a WebView for one URL, with a centered spinner over it
 * until a page finishes or fails. The constructor only stores the URL; the views are built and
 * loading starts in onCreate, which runs when the dialog is first shown. The pageFinished flag,
 * cleared by onPageStarted, controls whether onPageFinished hides the spinner.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public class WebViewDialog extends Dialog {
    private static final String TAG = WebViewDialog.class.getSimpleName();
    private Context context;
    private String url;
    private ProgressBar progressBar;
    /**
     * Cleared when a page starts; set when the spinner is hidden or a link is followed inside the
     * view.
     */
    private boolean pageFinished;

    public WebViewDialog(@NonNull Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    private FrameLayout createContentLayout(String url) {

        FrameLayout frameLayout = new FrameLayout(context);

        //Create a new WebView
        WebView webView = new WebView(context);
        //Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);

        //set scroll bar
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


        // Created here and read by the client callbacks, which check it for null.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER;

        progressBar.setVisibility(View.VISIBLE);


        //Set the webview view client
        webView.setWebViewClient(new WebViewClient() {

            //Load every url inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.logDebug(TAG, "setWebViewClient shouldOverrideUrlLoading");
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                pageFinished = true;

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.logInfo(TAG, "setWebViewClient onPageFinished: " + url);
                // The spinner is hidden only when no finish has been recorded since the last page
                // start.
                if (!pageFinished) {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);

                        if (!pageFinished) {
                            pageFinished = true;
                            AppLog.logInfo(TAG, "setWebViewClient onPageFinished inside");
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                AppLog.logError(TAG, "setWebViewClient onReceivedError: " + description);

                // Errors also hide the spinner, so it stops spinning over a failed load.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFinished = false;
                AppLog.logDebug(TAG, "setWebViewClient onPageStarted ");
            }
        });


        webView.loadUrl(url);

        frameLayout.addView(webView);
        frameLayout.addView(progressBar, progressLayoutParams);
        return frameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to run before setContentView, so the no-title request comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCancelable(true);

        // Hides the navigation bar for this dialog's window.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        // The MATCH_PARENT params make the web content fill the dialog window.
        setContentView(createContentLayout(url), layoutParams);
    }
}
