/*
 * Shows how to redeem one reward certificate. createView builds the view, binds a model built from
 * the certificate and config, and logs a screen view with the certificate id and current value.
 * copyRedemptionCode puts the id on the system clipboard, shows a toast and logs the tap with the
 * issued value. The view is held only weakly.
 */
package com.obrito.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class RewardRedeemPresenter implements ViewProvider, ToolbarConfigurable  {

    public final PlugInManager services;

    public Certificate reward;
    public AnalyticsTracker tracker;
    public WeakReference<RewardRedeemView> viewRef = new WeakReference<>(null);

    public RewardRedeemPresenter(PlugInManager services, Certificate reward) {
        this.services = services;
        this.tracker = services.getEventTracker();
        this.reward = reward;
    }

    @Override
    public RewardRedeemView createView(Context context) {
        RewardRedeemView view = new RewardRedeemView(context, this);
        viewRef = new WeakReference<>(view);
        bindView(view);
        // The screen view reports the certificate's current value, while the copy event reports
        // its issued value; both pass through formatValue.
        tracker.buildScreenView("redeem rewards").cd1(reward.getId())
                .cd2(formatValue(reward.getCurrentValue()))
                .send();
        return view;
    }

    public Certificate getReward() {
        return reward;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        StyleService flow = services.getProfileFlow();
        String pageTitle = flow.getRef("rewards", "redemptionView", "title").getValue();
        config.setTitle(pageTitle);
    }

    public void bindView(RewardRedeemView view) {
        StyleService profile = services.getProfileFlow();
        view.bindContent(profile);
        view.bindModel(buildViewModel(profile));
        view.setRewardBanner(services);
    }

    public RewardRedeemView.Model buildViewModel(StyleService flow) {
        RewardRedeemView.Model model = new RewardRedeemView.Model();
        model.setRedemptionCode(reward.getId());
        // isEnabled is given true here, while the other isEnabled calls shown pass false.
        model.setBarcodeEnabled(flow.getConfigReader().isEnabled("rewardsBarcodeEnabled", true));
        model.setBarcodeType(flow.getConfigReader().getSectionValue("constants", "rewardsBarcodeType"));
        model.setRewardValue(RewardFormatter.formatReward(reward.getIssuedValue()));
        // Joins the configured expiration label and the expiration date's string form with a
        // single space.
        String expire = String.format("%s %s", flow.getRef("rewards", "redemptionView", "expirationLabel").getValue(), reward.getExpirationDate());
        model.setExpirationText(expire);
        return model;
    }

    public void copyRedemptionCode() {
        String redemptionCode = reward.getId();
        // The application context supplies both the clipboard service and the toast, so neither
        // depends on the view still existing.
        ClipboardManager cm = (ClipboardManager) services.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Redemption Code", redemptionCode);
        cm.setPrimaryClip(clipData);
        Toast.makeText(services.getAppContext(), "Copied to clipboard.", Toast.LENGTH_SHORT).show();
        tracker.buildLabeledEvent("rewards", "copy reward code", "tap")
                .cd1(redemptionCode).cd2(formatValue(reward.getIssuedValue())).send();
    }

    /**
     * Appends " Reward" to whatever formatReward returns; for example, "$25" becomes "$25 Reward".
     */
    public String formatValue(int value) {
        return String.format("%s Reward", RewardFormatter.formatReward(value));
    }
}
