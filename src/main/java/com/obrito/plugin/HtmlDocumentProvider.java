/*
 * Shows either a page or a terms document in a WebPageView. The three-argument constructor keeps a
 * string that createView passes to loadUrl. The four-argument one keeps an RbpTerms whose HTML is
 * loaded directly and adds a share item to the toolbar. Back presses step through the web view's
 * history while it has any. A non-empty tracking name logs a screen view each time the view is
 * created.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;

public class HtmlDocumentProvider implements ViewProvider, ToolbarAware, ToolbarConfigurable
{
    public final PlugInManager host;
    public final String htmlContent;
    public final String title;
    public final RbpTerms document;
    public WeakReference<WebPageView> viewRef = new WeakReference<>(null);
    public String trackingName = "";
    /**
     * Only the four-argument constructor sets this; the other constructor leaves it false.
     */
    public boolean fullScreen = false;

    public HtmlDocumentProvider(final PlugInManager app, final String title, final String content)
    {
        host = app;
        this.title = title;
        this.htmlContent = content;
        this.document = null;
    }

    public HtmlDocumentProvider(final PlugInManager app, final String title, final RbpTerms document,
                                boolean fullScreen)
    {
        host = app;
        this.title = title;
        this.document = document;
        this.htmlContent = "";
        this.fullScreen = fullScreen;
    }

    @Override
    public boolean isFullWidth()
    {
        return true;
    }

    @Override
    public View createView(final Context context)
    {
        final WebPageView pageView = new WebPageView(context, fullScreen);
        viewRef = new WeakReference<>(pageView);
        pageView.applyTheme(host.getProfileFlow());
        // document takes priority. htmlContent is used only when document is null, which happens
        // only with the three-argument constructor.
        if (document != null)
        {
            pageView.loadHtml(document.getHtml());
        }
        else
        {
            pageView.loadUrl(htmlContent);
        }

        // setTrackingName must be called before createView for this event to be sent.
        if(!TextUtils.isEmpty(trackingName))
        {
            host.getEventTracker().buildScreenView(trackingName)
                .send();
        }
        return pageView;
    }

    /**
     * Returns false once the view has been collected or has no history, leaving the back press to
     * the host.
     */
    @Override
    public boolean handlesBackPress()
    {
        final WebPageView view = viewRef.get();
        return view != null && view.canGoBack();
    }

    @Override
    public void onBackPressed()
    {
        final WebPageView view = viewRef.get();
        if(view != null)
        {
            view.goBack();
        }
    }

    @Override
    public void configureToolbar(final ToolbarControl toolbarControl)
    {
        toolbarControl.setTitle(title);
        if(document != null)
        {
            toolbarControl.addMenuItem("Share", R.drawable.sypi_download_icon, this::shareDocument);
        }
    }

    /**
     * Opens the terms file through a chooser as an ACTION_VIEW intent with type text/html,
     * granting read access to its URI. It returns true to consume the tap, and does nothing
     * without a document.
     */
    public boolean shareDocument(final MenuItem menuItem)
    {
        if(document == null)
        {
            return true;
        }

        final File downloadedFile = document.getTermsFile();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(PdfStatementOpener.getFileUri(host.getAppContext(), downloadedFile), "text/html");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, null);
        PlugInManager.getCurrentActivity().startActivity(chooser);
        return true;
    }

    public void setTrackingName(final String screenName)
    {
        trackingName = screenName;
    }
}
