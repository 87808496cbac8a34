package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
    public LinearLayout menuLayout;

    public RewardsView(Context context) {
        super(context);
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
        certificateList.setNestedScrollingEnabled(false);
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

        for (final RewardsMenuItem item : RewardsMenuItem.allItems()) {
            View button = findViewById(item.getButtonId());
            TextView label = findViewById(item.labelId);
            styles.getRef("rewards", "rewardsView", item.getConfigKey()).applyTextColor(label);
            button.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.onRewardsAction(item);
                }
            });
            if (item == RewardsMenuItem.PAST_REWARDS) {
                button.setVisibility(noPastCertificates ? GONE : VISIBLE);
            }
        }

        adapter = new RewardsCertificateAdapter(styles, redeemable, this);
        certificateList.setAdapter(adapter);
        updateRewards(redeemable, progress);
    }

    /**
     * Shows newly loaded certificates and progress.
     */
    public void updateRewards(List<Certificate> redeemable, RewardsProgressModel progress) {
        if (progress != null) {
            balanceText.setText(progress.getBalanceText());
            progressText.setText(String.format("%s / %s", progress.getBalanceText(), progress.getThresholdText()));
            progressBar.setProgress(progress.getPercent());
        }
        if (adapter != null) {
            adapter.setCertificates(redeemable);
            adapter.notifyDataSetChanged();
        }
        boolean empty = redeemable == null || redeemable.isEmpty();
        emptyText.setVisibility(empty ? VISIBLE : GONE);
        certificateList.setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public void onRedeemClicked(int position) {
        if (presenter != null) {
            presenter.onCertificateSelected(position);
        }
    }
}
