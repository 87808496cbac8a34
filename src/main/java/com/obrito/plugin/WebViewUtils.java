/*
 * Static helpers for views and web views: detaching a view, pixel sizes for the status bar and
 * action bar with fixed dp fallbacks, and one-time WebView setup. Two nested clients handle pages
 * at run time. ProgressChromeClient drives a progress bar from load progress. LinkWebViewClient
 * decides which URLs leave the WebView (intent, mailto, external or document links) and restyles
 * links on some pages. Density conversions use the system display metrics, not a context's.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obrito.plugin.utility.SypiLog;

import java.net.URISyntaxException;
import java.util.Locale;

public abstract class WebViewUtils {

    public static void detachFromParent(View view) {
        // Any failure, such as a parent that is not a ViewGroup, is swallowed.
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            // Nothing to do for a view that is not attached.
            if (parent == null) return;
            parent.removeView(view);
        } catch (Throwable ignore) {
        }
    }


    public static int getStatusBarHeight(Context context) {
        // With no activity, or when the framework status_bar_height resource is not found, this
        // falls back to 25dp; e.g. at density 2.0 that is 50 px.
        Context activityContext = PlugInManager.findActivityOrDefault(context);
        if (activityContext == null) {
            return (int) scaleToPixels(getDisplayMetrics2(), 25);
        }
        final Resources resources = activityContext.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist.
        if (resourceId > 0) {
            return resources.
                    getDimensionPixelSize(resourceId);
        } else {
            return (int) scaleToPixels(getDisplayMetrics2(), 25);
        }
    }

    public static float dpToPixels(float dp) {
        DisplayMetrics metrics = getDisplayMetrics2();
        return metrics.density * dp;
    }

    public static float scaleToPixels(DisplayMetrics metrics, float dp) {
        // density is pixels per dp, e.g. 56 dp at density 3.0 gives 168 px; the int callers here
        // truncate the result.
        return metrics.density * dp;
    }


    /**
     * Resolves the theme's actionBarSize attribute; with a null context or an unresolved attribute
     * it returns 56dp in pixels.
     */
    public static int getActionBarHeight(Context context) {

        if (context == null) {
            return (int) scaleToPixels(getDisplayMetrics2(), 56);
        }
        TypedValue typedValue = new TypedValue();
        if (context.getTheme() != null &&
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            // Converts using the system display metrics rather than the context's resources.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getDisplayMetrics2());
        }
        return (int) scaleToPixels(getDisplayMetrics2(), 56);
    }

    public static int getMeasuredSize(int measureSpec) {
        int result = View.MeasureSpec.getSize(measureSpec);
        // Clamps a negative size to 0.
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void configureWebView(ViewGroup parent, WebView webView, WebViewClient client) {

        // Returns without changing anything if either view is null.
        if (parent == null || webView == null) {
            return;
        }


        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        // Enables JavaScript and DOM storage and turns off caching, so each load goes to the
        // network.
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Zoom settings
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Disable content and file access
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Asks the parent not to intercept the gesture, so a scrolling container does not take it
        // from the web view; returning false lets the web view still handle the touch.
        webView.setOnTouchListener((v, event) -> {
            parent.requestDisallowInterceptTouchEvent(true);
            return false;
        });

        // The client set here decides at run time which URLs leave the WebView.
        webView.setWebViewClient(client);
    }

    //	Endings
    public static boolean isDocumentUrl(String url) {
        // A plain, case-sensitive suffix match: "report.PDF" or "file.pdf?x=1" do not count as
        // documents.
        return url.endsWith(".pdf") ||
                url.endsWith(".xlsx") ||
                url.endsWith(".xls") ||
                url.endsWith(".doc") ||
                url.endsWith(".docx") ||
                url.endsWith(".ppt") ||
                url.endsWith(".pptx");
    }

    public static DisplayMetrics getDisplayMetrics2() {
        // System resources give the whole screen's metrics, independent of any context.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static class ProgressChromeClient extends WebChromeClient {
        public ProgressBar progressBar;

        public ProgressChromeClient() {
            super();
            progressBar = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar == null) {
                return;
            }

            // Shows the bar for any value below 100 and hides it at 100; e.g. 40 shows the bar at
            // 40, and 100 hides it.
            if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);

            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void setProgressBar(ProgressBar bar) {
            progressBar = bar;
        }
    }

    public static class LinkWebViewClient extends WebViewClient {
        /**
         * The default link color until setLinkColor is called; it is inserted into the injected
         * CSS.
         */
        public String linkColor = "#007AFF";

        public final boolean openExternally;

        public LinkWebViewClient(boolean openExternally) {
            super();
            this.openExternally = openExternally;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            //Treat as external intent
            if (url.startsWith("intent://")) {
                openIntentUrl(view.getContext(), url);
                return true;
            } else if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                    // Starts the mail app only if one can take the intent; otherwise it shows the
                    // email-app dialog.
                    if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(intent);
                    } else {
                        showEmailAppDialog();
                    }
                } catch (Exception e) {
                    SypiLog.logStackTrace(e);
                }
                // Returns true even when sending fails, so the WebView never tries to load the
                // mailto URL.
                return true;
            }


            if (openExternally) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app handles the URL, the error is logged and the link still does not load
                // in the WebView.
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SypiLog.logStackTrace(e);
                }
                return true;
            } else if (isDocumentUrl(url)) {
                // Uses the shared PlugInManager instance, since this client holds no reference to
                // one.
                PlugInManager plugIn = PlugInManager.getInstance();
                PdfStatementOpener.openPdfFromUrl(plugIn, url);
                return true;
            }


            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only pages under this prefix get the link-color fix.
            if (url.startsWith("https://assets.gpshopper.com/")) {
                // Waits until the page's current state is drawn before running the script.
                view.postVisualStateCallback(0, new WebView.VisualStateCallback() {
                    @Override
                    public void onComplete(long requestId) {
                        // Appends a style rule that forces every anchor to linkColor, using
                        // !important to override the page's own styles.
                        String fixLinkColors = "(function() {var style = document.createElement('style');style.innerHTML = 'a { color: " + linkColor + " !important; }';(document.head || document.documentElement).appendChild(style);})()";
                        view.evaluateJavascript(fixLinkColors, null);
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            SypiLog.e("sypi", String.format(Locale.US, "webview-error [%d] %s", error.getErrorCode(), error.getDescription()));
            super.onReceivedError(view, request, error);
        }


        public void setLinkColor(int linkColor) {
            // Stores the int color as a hex string so it can go into the injected CSS.
            this.linkColor = ViewExtensionsKt.toHexColor(linkColor);
        }

        public final void openIntentUrl(Context context, String url) {
            try {
                // A malformed intent URI is logged and ignored.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Web content may only reach browsable activities, never explicit components
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                }
                // Starts the intent only when some activity resolves it; otherwise the URL is
                // dropped without notice.
                if (intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                }
            } catch (URISyntaxException e) {
                SypiLog.logStackTrace(e);
            }
        }

        public final void showEmailAppDialog() {
            // The dialog is cancelable and has a single OK button that dismisses it.
            ErrorDialogs.showDialog(context -> new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(R.string.sypi_email_app_title)
                    .setMessage(R.string.sypi_email_app_status)
                    .setPositiveButton(R.string.sypi_ok, (dialog, which) -> dialog.dismiss())
                    .create());
        }
    }


}
