/*
 * Feeds redeemable reward certificates to a RecyclerView. Each row shows the issued amount and the
 * expiration date, each put into a label template from the style service. Each row also has a
 * redeem button whose click reports the row position to the listener. Palette colors are applied
 * when a holder is created, and the button color is applied again on every bind.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RewardsCertificateAdapter extends RecyclerView.Adapter<RewardsCertificateAdapter.RewardViewHolder> {

    /**
     * The adapter owns this list. setCertificates copies elements into it, so later changes to the
     * caller's list do not show up here.
     */
    public List<Certificate> certificates = new ArrayList<>();
    public StyleService strings;
    public RewardClickListener clickListener;

    public RewardsCertificateAdapter(StyleService strings, List<Certificate> filtered,
                              RewardClickListener clickListener) {
        this.strings = strings;
        this.clickListener = clickListener;
        setCertificates(filtered);
    }

    public synchronized void setCertificates(List<Certificate> newCertificates) {
        // A null or empty list leaves the current certificates unchanged, so this method cannot
        // clear the adapter.
        if (newCertificates == null || newCertificates.isEmpty()) {
            return;
        }

        certificates.clear();
        certificates.addAll(newCertificates);
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        // position indexes certificates directly, so it must stay below getItemCount.
        final Certificate certificate = certificates.get(position);
        holder.bindCertificate(position, certificate, clickListener, strings);
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View creditCardItemView = inflater.inflate(
                R.layout.sypi_redeemable_reward_item, parent, false);
        // Theme colors are applied once per new holder, in its constructor.
        return new RewardViewHolder(creditCardItemView, strings);
    }

    public static class RewardViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout detailsGroup;
        public TextView amountText;
        public TextView expiryText;
        public TextView redeemButton;

        public RewardViewHolder(View itemView, StyleService strings) {
            super(itemView);
            this.rootView = itemView;
            this.detailsGroup = itemView.findViewById(R.id.rewardDetailsViewGroup);
            this.amountText = itemView.findViewById(R.id.rewardAmount);
            this.expiryText = itemView.findViewById(R.id.rewardExpiry);
            this.redeemButton = itemView.findViewById(R.id.redemptionCTA);

            strings.getPalette().setTextColorByKey(amountText, "onSurface");
            strings.getPalette().setTextColorByKey(expiryText, "onSurface");
            // Color.BLACK is the default passed to resolveColor for the "primary" key.
            redeemButton.setTextColor(strings.getPalette().resolveColor("primary", Color.BLACK));
        }

        public void bindCertificate(
                int position, Certificate certificate,
                RewardClickListener clickListener,
                StyleService strings) {
            final String amountText = formatLabel(
                    AmountFormatter.format(certificate.getIssuedValue()),
                    strings.getRef("rewards", "rewardsView", "certificateAmountLabel"));
            this.amountText.setText(amountText);

            final String expiryText = formatLabel(
                    certificate.getExpirationDate(),
                    strings.getRef("rewards", "rewardsView", "expirationLabel"));
            this.expiryText.setText(expiryText);

            final String rewards = strings.getRef("rewards", "rewardsView", "redemptionCTALabel")
                    .getValue();

            redeemButton.setText(rewards);
            redeemButton.setTextColor(strings.getPalette().resolveColor("primary", Color.BLACK));
            // The listener receives the position captured at bind time.
            redeemButton.setOnClickListener(view -> clickListener.onRedeemClicked(position));
        }

        public final String formatLabel(String value, FormRef referenceValue) {
            // Every occurrence of the template's key is replaced by value. For example, the
            // template "Amount: {amt}" with key "{amt}" and value "$10.00" gives "Amount: $10.00".
            // A null value throws.
            return referenceValue.getValue().replace(referenceValue.getKey(), value);
        }
    }
}
