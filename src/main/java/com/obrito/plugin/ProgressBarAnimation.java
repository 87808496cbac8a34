/*
 * Animates a ProgressBar by linear interpolation from a start value to an end value as the
 * Animation framework advances time.
 */
package com.obrito.plugin;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    public ProgressBar progressBar;
    public float startProgress;
    public float endProgress;

    public ProgressBarAnimation(ProgressBar progressBar, float startProgress, float endProgress) {
        super();
        this.progressBar = progressBar;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // Example: start 20, end 80 and interpolatedTime 0.5 give 50. The cast truncates, so start
        // 20, end 21 at 0.9 gives 20.9, which is shown as 20.
        float value = startProgress + (endProgress - startProgress) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
