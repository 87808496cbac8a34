/*
 * Builds a vertical layout, inflated from sypi_web, with a title above a WebView and a progress
 * bar. initLayout wires a ProgressChromeClient to the bar and connects a LinkWebViewClient, built
 * with the externalLinks flag, to the web view through WebViewUtils.configureWebView. applyTheme
 * later colors the title, bar and background, and passes the link color to that client for
 * injection into loaded pages.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebPageView extends LinearLayout {

    public WebView webView;

    public TextView titleView;

    public WebViewUtils.LinkWebViewClient linkClient;

    public ProgressBar progressBar;

    public boolean externalLinks;

    public WebPageView(Context context, boolean externalLinks) {
        super(context);
        // Must be set before initLayout, which reads it when creating the link client.
        this.externalLinks = externalLinks;
        initLayout();
    }

    public final void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Inflated with attach set to true, so the findViewById calls below find the children
        // inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_web, this, true);

        titleView = findViewById(R.id.sypi_web_text_title);

        WebViewUtils.ProgressChromeClient webChromeClient = new WebViewUtils.ProgressChromeClient();
        progressBar = findViewById(R.id.webProgressBar);
        webChromeClient.setProgressBar(progressBar);

        webView = findViewById(R.id.sypi_web_view);
        linkClient = new WebViewUtils.LinkWebViewClient(externalLinks);
        WebViewUtils.configureWebView(this, webView, linkClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setVerticalScrollBarEnabled(false);

        // Touches on the container are forwarded to the web view so they still scroll or tap it.
        setOnTouchListener((v, event) -> {
            return webView.onTouchEvent(event);
        });
    }

    public void setTitle(int id) {
        setTitle(getResources().getString(id));
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setTitle(String title) {
        // An empty or null title hides the title row, so it takes no space.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
    }

    public void loadHtml(String html) {
        // Loads the markup directly with no base URL, so relative links in it have nothing to
        // resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Needs initLayout to have run first, since it uses progressBar and linkClient.
     */
    public void applyTheme(StyleService theme) {
        PaletteStyler styler = theme.getPalette();
        styler.setPrimaryBackground((View) titleView);
        styler.styleOnPrimaryText(titleView);
        if (theme.isDarkMode()) {
            ViewExtensionsKt.enableForceDark(webView);
        }

        styler.tintProgressOnSurface(progressBar);

        // The client keeps the color and applies it in onPageFinished only to pages it matches.
        linkClient.setLinkColor(styler.linkColor());

        setBackgroundColor(styler.backgroundColor());
    }
}
