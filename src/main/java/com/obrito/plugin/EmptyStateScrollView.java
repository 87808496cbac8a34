/*
 * Scroll container that matches its parent in both directions (-1 is MATCH_PARENT) and inflates
 * sypi_empty_view into itself; fillViewport stretches that content to the full height.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public class EmptyStateScrollView extends NestedScrollView {
    public EmptyStateScrollView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setFillViewport(true);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_empty_view, this, true);
    }
}
