/*
 * Drives the apply interstitial screen. On construction it takes the event tracker, profile flow
 * and error-screen handler from the host and registers itself for apply events. createView builds
 * a fresh view, detaches any earlier one held through the weak reference, styles it, adds banners
 * when there are any, and records a screen view. User actions open a configured URL through
 * AppUtils.openUrl, show the exclusions dialog, or move the host's active view to the login or
 * apply screen. Most of these send an analytics event under "apply", and later banner events
 * update whichever view is still reachable.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class ApplyInterstitialPresenter implements ViewProvider, ApplyEventListener, ToolbarConfigurable, ToolbarAware {
	public final PlugInManager host;

	public final AnalyticsTracker analytics;
	public final StyleService config;
	public final BannerService bannerSettings;

	/**
	 * Held weakly so this presenter, which stays registered with the host, does not keep a
	 * discarded view alive; it starts empty, so get() returns null until createView runs.
	 */
	public WeakReference<ApplyInterstitialView> interstitialRef = new WeakReference<>(null);

	public ApplyInterstitialPresenter(PlugInManager host) {
		this.host = host;
		this.analytics = host.getEventTracker();
		this.config = host.getProfileFlow();
		this.bannerSettings = host.getErrorScreenHandler();
		// From here on the host can deliver ApplyEvents to handleEvent, even before any view
		// exists.
		host.registerApplyEventListener(this);
	}

	/**
	 * Overriding this changes which view createView wires up, while keeping the same presenter
	 * binding, styling and tracking.
	 */
	public ApplyInterstitialView createInterstitialView(Context context) {
		return new ApplyInterstitialView(context);
	}

	@Override
	public ApplyInterstitialView createView(Context context) {
		ApplyInterstitialView interstitial = createInterstitialView(context);
		// Clearing the previous view's presenter before binding the new one leaves only the newest
		// view calling back into this presenter.
		ApplyInterstitialView prevInterstitial = interstitialRef.get();
		if (prevInterstitial != null) {
			prevInterstitial.setPresenter(null);
		}
		interstitial.setPresenter(this);
		interstitial.applyStyle(config);
		// Banners are set here only when the handler reports some; later changes arrive through
		// handleEvent.
		if (bannerSettings.hasBanners()) {
			interstitial.setBanners(bannerSettings);
		}
		this.interstitialRef = new WeakReference<>(interstitial);

		// Sent on every createView call, so each rebuild of the screen counts as a new screen
		// view.
		analytics.buildScreenView("apply interstitial").send();

		return interstitial;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isFullWidth() {
		return true;
	}

	public void onLoginClicked() {
		goToLogin();
		analytics.buildLabeledEvent("apply", "login", "tap").send();
	}

	public void trackApplyStart() {
		analytics.buildLabeledEvent("apply", "apply form start", "tap apply").send();
	}

	public void onPrivacyPolicyClicked() {
		String privacyUrl = config.getConfigReader().getUrl("syncbPrivacy");
		analytics.buildLabeledEvent("apply", "syncb privacy policy", "tap privacy policy").send();
		AppUtils.openUrl(privacyUrl);
	}

	public void openTerms() {
		String url = host.getProfileFlow().getConfigReader().getUrl("applyTerms");
		analytics.buildLabeledEvent("apply", "terms & conditions", "tap").send();
		AppUtils.openUrl(url);
	}

	public void openTermsOfUse() {
		String url = host.getProfileFlow().getConfigReader().getUrl("termsAndConditions");
		analytics.buildLabeledEvent("apply", "terms of use", "tap").send();
		AppUtils.openUrl(url);
	}

	public void openInternetPrivacyPolicy() {
		String url = host.getProfileFlow().getConfigReader().getUrl("internetPrivacyPolicy");
		analytics.buildLabeledEvent("apply", "privacy policy", "tap").send();
		AppUtils.openUrl(url);
	}

	public void showExclusions() {
		// The dialog is shown only while a view is still reachable, but the tap is tracked either
		// way.
		ApplyInterstitialView interstitial = interstitialRef.get();
		if (interstitial != null) {
			host.getDataStore().showDialog(interstitial.getDiscountAgreementDialog(), "");
		}
		analytics.buildLabeledEvent("apply", "exclusions and details", "tap").send();
	}

	public void openAccessibilityStatement() {
		String url = host.getProfileFlow().getConfigReader().getUrl("accessibilityStatement");
		analytics.buildLabeledEvent("apply", "accessibility", "tap").send();
		AppUtils.openUrl(url);
	}

	@Override
	public void configureToolbar(ToolbarControl controls) {
		// The title comes from the screen-title ref's accessibility label, passed as the second
		// argument with null as the first.
		String title = config.getRef("apply", "interstitial", "screenTitle").getAccessibilityLabel();
		controls.setTitle(null, title);
		controls.setNavigationIcon((Drawable) null);
		Toolbar toolbar = controls.getToolbar();
		controls.showCloseMenu();
		// Posted so the lookup runs after showCloseMenu has returned; if no action menu view is
		// found, the close item is left untouched.
		toolbar.post(() -> {
			ViewGroup actionMenuView = ViewExtensionsKt.findActionMenuView(toolbar);
			if (actionMenuView != null) {
				// The first child is taken as the close item: it gets a fixed id and a handler
				// that steps back in the active view's history when it can and otherwise goes to
				// login.
				actionMenuView.getChildAt(0).setId(R.id.menuItemClose);
				actionMenuView.getChildAt(0).setOnClickListener(view -> {
					if (host.getActiveView().canGoBack()) {
						host.getActiveView().goBack();
					} else {
						goToLogin();
					}

				});
			}
		});
	}

	public final void goToLogin() {
		host.getActiveView().navigate(FlowScreen.LOGIN);
	}

	@Override
	public void onClose() {
		goToLogin();
	}

	public void startApply() {
		// The entry point is recorded on the shared SdkState before navigating; the apply start is
		// tracked afterwards.
		SdkState.getInstance().setSource(SdkState.Origin.APPLY_INTERSTITIAL);
		host.getActiveView().navigate(FlowScreen.APPLY, new ApplyFlowPlugin(host));
		trackApplyStart();
	}

	public void openLink(String trackingLabel, String link) {
		if (link == null || TextUtils.isEmpty(link.trim())) {
			return;
		}
		analytics.buildLabeledEvent("apply", trackingLabel, "tap").send();
		if (!link.startsWith("http://") && !link.startsWith("https://")) {
			link = "https://" + link;
		}
		AppUtils.openUrl(link);
	}

	@Override
	public void handleEvent(ApplyEvent applyEvent) {
		// Only BANNERS is handled, and only while the weak reference still holds a view; any other
		// event is ignored.
		ApplyInterstitialView view = interstitialRef.get();
		if (view != null) {
			if (applyEvent == ApplyEvent.BANNERS) {
				view.setBanners(bannerSettings);
			}
		}
	}
}
