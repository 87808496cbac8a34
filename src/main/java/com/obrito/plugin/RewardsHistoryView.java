/*
 * Shows the past-rewards page: it inflates a layout holding a list and a note, then bind styles
 * both and fills the list through a CertificateAdapter. The note takes the list's place when the
 * certificates are null or empty, so exactly one of the two is visible after each bind.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Past rewards: the redeemed and expired certificates, or a note when there are none.
 */
public class RewardsHistoryView extends FrameLayout {

    public RecyclerView certificateList;
    public TextView emptyText;

    public RewardsHistoryView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sypi_rewards_history_view, this, true);
        certificateList = findViewById(R.id.rvPastRewards);
        emptyText = findViewById(R.id.tvNoPastRewards);
        // A RecyclerView lays out no rows without a layout manager, so it is set once here rather
        // than on each bind.
        certificateList.setLayoutManager(new LinearLayoutManager(context));
    }

    public void bind(StyleService styles, List certificates) {
        styles.getPalette().setPageBackground(this);
        styles.getRef("rewards", "pastRewardsView", "noRewardsText").applyBaseStyle(emptyText);
        // Each bind builds a fresh adapter, so the list always matches the latest certificates
        // passed in.
        certificateList.setAdapter(new CertificateAdapter(styles, certificates));
        boolean empty = certificates == null || certificates.isEmpty();
        emptyText.setVisibility(empty ? VISIBLE : GONE);
        certificateList.setVisibility(empty ? GONE : VISIBLE);
    }
}
