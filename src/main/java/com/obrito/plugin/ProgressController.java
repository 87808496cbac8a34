/*
 * Drives a full-screen progress overlay whose visibility follows a loading counter held in
 * DeviceInfo. Callers raise or lower the counter and then post UI work to the main thread. Each
 * posted runnable rechecks the counter and whether the screen is attached before changing views,
 * so a late hide does not cover a newer show. View changes run under this object's monitor. When
 * built with a null view, every view field is null, and only showProgress checks for that.
 */
package com.obrito.plugin;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

public final class ProgressController {
    public final TextView progressLabel;
    public final ViewGroup container;
    public final Navigator screen;
    public final ProgressBar progressBar;
    public final DeviceInfo loader;

    public ProgressController(View view, Navigator screen, DeviceInfo loader) {
        this.screen = screen;
        this.loader = loader;
        if (view != null) {
            progressLabel = view.findViewById(R.id.tvProgressLabel);
            container = view.findViewById(R.id.sypi_fragment_progress);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // Consuming every touch stops taps from reaching views beneath the overlay while it is
            // shown.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            progressLabel = null;
            container = null;
            progressBar = null;
        }
    }

    public void scheduleHide() {
        // The hide is queued only when decrement() returns zero, and hideRunnable still rechecks
        // isActive in case another show arrived first.
        if (loader.decrement() == 0) {
            UiThreadUtil.postToQueue(hideRunnable);
        }
    }

    public void showProgress() {
        // Must run on the main thread because it changes views directly. It calls begin() rather
        // than increment(), and hides the label so only the spinner shows.
        UiThreadUtil.checkIfOnMainThread();
        loader.begin();
        synchronized (this) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void scheduleShow() {
        loader.increment();
        // Uses showIfLoadingRunnable rather than showRunnable, so a queued show does nothing if
        // the counter has already dropped back by the time it runs.
        UiThreadUtil.postToQueue(showIfLoadingRunnable);
    }

    public void refreshVisibility() {
        // Sets the overlay to match the counter: VISIBLE while active, GONE otherwise, and hides
        // the keyboard when showing.
        UiThreadUtil.post(() -> {
            synchronized (ProgressController.this) {
                if (!screen.isAttached()) {
                    return;
                }
                boolean shouldShow = loader.isActive();
                int visibility = shouldShow ? View.VISIBLE : View.GONE;
                container.setVisibility(visibility);
                if (shouldShow) AppUtils.hideKeyboard();
            }
        });
    }

    public void showMessage(String message) {
        final String filteredMessage = SypiLog.checkString(message, "");
        // Counts as one load like scheduleShow, so a matching scheduleHide or a dismiss is needed
        // before the overlay clears.
        loader.increment();
        UiThreadUtil.postToQueue(() -> {
            synchronized (ProgressController.this) {
                // A message queued after the counter has already emptied is dropped instead of
                // reopening the overlay.
                if (!loader.isActive()) {
                    return;
                }

                if (screen.isAttached()) {
                    progressLabel.setText(filteredMessage);
                    progressLabel.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    AppUtils.hideKeyboard();
                    progressLabel.post(() -> progressLabel.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE));
                }
            }
        });
    }

    /**
     * Passes the view fields as they are, which are null when the controller was built without a
     * view.
     */
    public synchronized void applyStyle(StyleService appearance) {
        PaletteStyler style = appearance.getPalette();
        style.setSurfaceBackground(container);
        style.tintIndeterminatePrimary(progressBar);
        style.styleOnSurfaceText(progressLabel);
    }

    public void dismiss() {
        // finishRunnable resets the counter completely, so it clears the overlay however many
        // shows are outstanding.
        UiThreadUtil.post(finishRunnable);
    }
    public final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressController.this) {
                loader.reset();
                if (screen.isAttached()) container.setVisibility(View.GONE);
            }
        }
    };
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressController.this) {
                if (!loader.isActive()) {
                    if (screen.isAttached()) {
                        progressLabel.setVisibility(View.INVISIBLE);
                        container.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Shows the overlay whenever the screen is attached, without consulting the counter.
     */
    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressController.this) {
                if (screen.isAttached()) {
                    synchronized (ProgressController.this) {
                        container.setVisibility(View.VISIBLE);
                        AppUtils.hideKeyboard();
                    }
                }
            }
        }
    };
    /**
     * Counter-aware show used by scheduleShow: it does nothing once loading has ended before it
     * runs.
     */
    public final Runnable showIfLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressController.this) {
                if (!loader.isActive()) return;

                if (screen.isAttached()) {
                    container.setVisibility(View.VISIBLE);
                    AppUtils.hideKeyboard();
                }
            }
        }
    };
}
