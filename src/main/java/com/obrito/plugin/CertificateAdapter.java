/*
 * Fills a RecyclerView with certificate rows from the sypi_expired_reward_item layout. The adapter
 * casts each entry of its untyped list to Certificate. Each holder looks up its three text views
 * and colours them from the theme once, when it is created, and bind only sets the text.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder> {
    public StyleService theme;
    /**
     * Untyped; every element is cast to Certificate on bind, so any other type fails with a
     * ClassCastException.
     */
    public List certificates;

    public CertificateAdapter(StyleService theme, List certificates) {
        this.theme = theme;
        this.certificates = certificates;
    }

    @NonNull
    @Override
    public CertificateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View certificateView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.sypi_expired_reward_item, parent, false);
        return new CertificateViewHolder(certificateView, theme);
    }

    @Override
    public void onBindViewHolder(@NonNull CertificateViewHolder holder, int position) {
        // The position indexes straight into the list, so the list must not change without the
        // adapter being notified.
        holder.bind((Certificate) certificates.get(position));
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    public static class CertificateViewHolder extends RecyclerView.ViewHolder {

        public TextView idView;
        public TextView statusView;
        public TextView amountView;

        public CertificateViewHolder(@NonNull View itemView, StyleService theme) {
            super(itemView);
            idView = itemView.findViewById(R.id.certificateId);
            statusView = itemView.findViewById(R.id.certificateStatus);
            amountView = itemView.findViewById(R.id.certificateAmount);
            // Colours are applied once per holder, not on each bind, because holders are reused.
            theme.getPalette()
                .setTextColorByKey(idView, "onSurface");
            theme.getPalette()
                .setTextColorByKey(statusView, "onSurface");
            theme.getPalette()
                .setTextColorByKey(amountView, "onSurface");
        }

        public void bind(Certificate certificate) {
            // A null entry leaves whatever text the reused holder last showed.
            if (certificate != null) {
                // Only the exact status "Redeemed" shows the redeemed value; any other status,
                // such as "Issued", shows the issued value. The value is an int number of cents.
                int amount = certificate.getStatus()
                    .equals("Redeemed")
                    ? certificate.getRedeemedValue()
                    : certificate.getIssuedValue();
                amountView.setText(AppUtils.formatCentsAsCurrency(amount));
                String certificateStatus = String.format("Status: %s", certificate.getStatus());
                statusView.setText(certificateStatus);
                idView.setText(formatCertificateId(certificate.getId()));
            }
        }

        public final String formatCertificateId(String certificateId) {
            return String.format("Certificate #%s", certificateId);
        }
    }
}
