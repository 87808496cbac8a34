/*
 * Holds the error text, retry button and retry frame found in a parent view, and shows or hides
 * them for error states. The button calls Navigator.retry. A null parent leaves all three views
 * null and skips setRetryable, so callers must not use the show or hide methods in that case.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public final class RetryErrorHolder {

    public final Navigator listener;
    public final View retryFrame;
    public final View retryButton;
    public final TextView errorText;

    public RetryErrorHolder(View parent,
                            Navigator listener) {
        this.listener = listener;
        if (parent == null) {
            retryFrame = null;
            retryButton = null;
            errorText = null;
            return;
        }
        errorText = (TextView) parent.findViewById(R.id.tvSypiError);
        retryButton = parent.findViewById(R.id.btnRetrySypi);
        retryFrame = parent.findViewById(R.id.retryFrame);
        // The navigator is marked retryable only when the views exist.
        listener.setRetryable(true);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetryErrorHolder.this.listener.retry();
            }
        });
    }

    public void hideRetry() {
        retryFrame.setVisibility(View.GONE);
    }

    public void showUnavailable() {
        // Hides the whole frame but still sets the unavailable text and makes the button
        // INVISIBLE.
        retryFrame.setVisibility(View.GONE);
        errorText.setText(R.string.sypi_service_unavilable);
        retryButton.setVisibility(View.INVISIBLE);
    }

    public void showError(String error) {
        // A null or empty error falls back to the service-unavailable string.
        if (TextUtils.isEmpty(error)) {
            errorText.setText(R.string.sypi_service_unavilable);
        } else {
            errorText.setText(error);
        }
        errorText.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space. showErrorWithRetry differs only in making the button
        // VISIBLE.
        retryButton.setVisibility(View.INVISIBLE);
        retryFrame.setVisibility(View.VISIBLE);
    }

    public void showErrorWithRetry(String error) {
        if (TextUtils.isEmpty(error)) {
            errorText.setText(R.string.sypi_service_unavilable);
        } else {
            errorText.setText(error);
        }
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryFrame.setVisibility(View.VISIBLE);
    }

}
