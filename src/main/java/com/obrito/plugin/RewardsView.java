/*
 * Builds the rewards screen from one inflated layout and forwards user actions to a
 * RewardsPresenter that is set separately. bind styles the page, wires the menu items and creates
 * the certificate adapter, then calls updateRewards, which later calls can repeat with fresh data.
 * bindShopPoints fills the optional redeem card. A click that arrives before a presenter is set is
 * dropped, because each handler checks for null. Certificate taps come back through
 * onRedeemClicked, since the view hands itself to the adapter as its RewardClickListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rewards screen: the balance with its progress toward the next reward, the redeemable
 * certificates, and the menu (past rewards, program details).
 */
public class RewardsView extends NestedScrollView implements RewardClickListener {

    public RewardsPresenter presenter;
    public RewardsCertificateAdapter adapter;
    public TextView balanceLabel, balanceText, progressText, emptyText, certificatesTitle;
    public ProgressBar progressBar;
    public RecyclerView certificateList;
    public LinearLayout menuLayout, shopPointsActions;
    public TextView redeemTitle, redeemSubtitle, amountDescription, amountError, autoRedeemLabel, autoRedeemStatus;
    public EditText amountField;
    public AppCompatButton redeemCreditButton, autoRedeemButton;

    public RewardsView(Context context) {
        super(context);
        // Fill viewport stretches the child to the scroll view's height when the content is
        // shorter, so the layout is not squeezed to its content.
        setFillViewport(true);
        LayoutInflater.from(context).inflate(R.layout.sypi_rewards_view, this, true);
        balanceLabel = findViewById(R.id.tvRewardsBalanceLabel);
        balanceText = findViewById(R.id.tvRewardsBalance);
        progressText = findViewById(R.id.tvRewardsProgress);
        progressBar = findViewById(R.id.rewardsProgressBar);
        certificatesTitle = findViewById(R.id.tvCertificatesTitle);
        emptyText = findViewById(R.id.tvNoRewards);
        menuLayout = findViewById(R.id.rewardsMenuLayout);
        certificateList = findViewById(R.id.rvRedeemableRewards);
        certificateList.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling inside it.
        certificateList.setNestedScrollingEnabled(false);
        shopPointsActions = findViewById(R.id.shopPointsActions);
        redeemTitle = findViewById(R.id.tvRedeemCardTitle);
        redeemSubtitle = findViewById(R.id.tvRedeemCardSubtitle);
        amountField = findViewById(R.id.etRedeemAmount);
        amountDescription = findViewById(R.id.tvRedeemAmountDescription);
        amountError = findViewById(R.id.tvRedeemAmountError);
        autoRedeemLabel = findViewById(R.id.tvAutoRedeemLabel);
        autoRedeemStatus = findViewById(R.id.tvAutoRedeemStatus);
        redeemCreditButton = findViewById(R.id.btnRedeemCredit);
        autoRedeemButton = findViewById(R.id.btnAutoRedeem);
        redeemCreditButton.setOnClickListener(v -> {
            if (presenter != null) {
                // The amount is read at click time and passed as the raw typed text, which may be
                // empty.
                presenter.onRedeemCreditClicked(amountField.getText().toString());
            }
        });
        autoRedeemButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.onAutoRedeemClicked();
            }
        });
    }

    public void setPresenter(RewardsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Binds texts, colours, the progress and the certificates; the past rewards entry is hidden
     * when there is no past certificate.
     */
    public void bind(StyleService styles, List<Certificate> redeemable, RewardsProgressModel progress,
                     boolean noPastCertificates) {
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        styles.getRef("rewards", "rewardsView", "balanceLabel").applyBaseStyle(balanceLabel);
        styles.getRef("rewards", "rewardsView", "certificatesTitle").applyBaseStyle(certificatesTitle);
        styles.getRef("rewards", "rewardsView", "noRewardsText").applyBaseStyle(emptyText);
        palette.styleOnBackgroundText(balanceText);
        palette.styleOnBackgroundText(progressText);
        palette.tintProgressPrimary(progressBar);

        // Each menu item finds its button and label by id, colours the label from the item's
        // config key, and gets a handler sending that item to the presenter; a second bind
        // replaces these handlers rather than adding more.
        for (final RewardsMenuItem item : RewardsMenuItem.allItems()) {
            View button = findViewById(item.getButtonId());
            TextView label = findViewById(item.labelId);
            styles.getRef("rewards", "rewardsView", item.getConfigKey()).applyTextColor(label);
            button.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.onRewardsAction(item);
                }
            });
            // Only the past rewards entry depends on data; the other entries keep the layout's
            // visibility.
            if (item == RewardsMenuItem.PAST_REWARDS) {
                button.setVisibility(noPastCertificates ? GONE : VISIBLE);
            }
        }

        // The adapter is kept in a field so updateRewards can swap its certificates without
        // building a new one.
        adapter = new RewardsCertificateAdapter(styles, redeemable, this);
        certificateList.setAdapter(adapter);
        updateRewards(redeemable, progress);
    }

    /**
     * Shows newly loaded certificates and progress.
     */
    public void updateRewards(List<Certificate> redeemable, RewardsProgressModel progress) {
        // A null progress leaves balance, ratio and bar as they were while the list is still
        // refreshed. With balance 2500 and threshold 5000 the ratio shows both as currency and the
        // bar gets 2500*100/5000 = 50.
        if (progress != null) {
            balanceText.setText(progress.getBalanceText());
            progressText.setText(String.format("%s / %s", progress.getBalanceText(), progress.getThresholdText()));
            progressBar.setProgress(progress.getPercent());
        }
        // Before bind has run there is no adapter, so only the note and list visibility change.
        if (adapter != null) {
            adapter.setCertificates(redeemable);
            adapter.notifyDataSetChanged();
        }
        boolean empty = redeemable == null || redeemable.isEmpty();
        emptyText.setVisibility(empty ? VISIBLE : GONE);
        certificateList.setVisibility(empty ? GONE : VISIBLE);
    }

    /**
     * Shop with points, the redeem card: an amount to redeem as a statement credit and the
     * automatic redemption state with its enrol or unenrol button; shown only with shop-points
     * rewards (null hides it).
     */
    public void bindShopPoints(StyleService styles, Rewards rewards) {
        // Visibility is set before the null check so that passing null hides a card shown by an
        // earlier call.
        shopPointsActions.setVisibility(rewards == null ? GONE : VISIBLE);
        if (rewards == null) {
            return;
        }
        ShopPointsStyleRefs refs = new ShopPointsStyleRefs(styles);
        refs.getTitle().applyBaseStyle(redeemTitle);
        refs.getSubtitle().applyBaseStyle(redeemSubtitle);
        amountField.setHint(refs.getFieldPlaceholder().getValue());
        refs.getFieldDescription().applyBaseStyle(amountDescription);
        refs.getAutoRedeem().applyBaseStyle(autoRedeemLabel);
        refs.getRedeemButton().setTextAndDescription(redeemCreditButton);
        PaletteStyler palette = refs.getPalette();
        palette.styleOnBackgroundText(autoRedeemStatus);
        palette.stylePrimaryButton(redeemCreditButton);
        palette.styleSecondaryButton(autoRedeemButton);
        // Redeeming is offered only with a positive corrected balance; zero or a negative value
        // disables the button.
        redeemCreditButton.setEnabled(rewards.getCorrectedBalance() > 0);
        // One enrolment flag picks both texts, so the button offers the opposite of the current
        // state: unenroll when enrolled, enroll when not.
        boolean enrolled = rewards.getAutoRedeem();
        (enrolled ? refs.getAutoRedeemOn() : refs.getAutoRedeemOff()).setTextAndDescription(autoRedeemStatus);
        (enrolled ? refs.getUnenrollButton() : refs.getEnrollButton()).setTextAndDescription(autoRedeemButton);
        // An error left from an earlier attempt is cleared on each rebind.
        showAmountError(null);
    }

    /** Shows the amount field's error, or hides it when null. */
    public void showAmountError(String error) {
        amountError.setText(error);
        amountError.setVisibility(error == null ? GONE : VISIBLE);
    }

    @Override
    public void onRedeemClicked(int position) {
        if (presenter != null) {
            presenter.onCertificateSelected(position);
        }
    }
}
