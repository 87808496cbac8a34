/*
 * Shows a list of Category items in a RecyclerView, one inflated row per item with a title,
 * description and formatted amount. The adapter keeps its own list of items, replaced as a whole
 * through setCategories. On each bind it fills the row's text first and then colors the row from
 * the StyleService palette.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Owned list that setCategories clears and refills, so later adds or removes on the caller's
     * list do not reach the adapter.
     */
    public final List<Category> categories = new ArrayList<>();
    public final StyleService config;

    public CategoryAdapter(List<Category> categories, StyleService config) {
        this.config = config;
        setCategories(categories);
    }

    public synchronized void setCategories(List<Category> list) {
        // A null or empty list returns early, so the current rows stay and no change notice is
        // sent; this method therefore cannot empty the adapter.
        if (list == null || list.isEmpty()) return;
        categories.clear();
        categories.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sypi_cash_back_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bindCategory(categories.get(position));

        // Colors are set on every bind, after the text, and the palette is read from config each
        // time.
        holder.applyTheme(config);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView, descriptionView, amountView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            amountView = itemView.findViewById(R.id.tvAmount);
        }

        public void applyTheme(StyleService config) {
            PaletteStyler palette = config.getPalette();

            palette.styleOnSurfaceText(titleView);
            palette.styleOnSurfaceText(descriptionView);
            palette.styleOnBackgroundText(amountView);
        }

        public void bindCategory(Category category) {
            titleView.setText(category.getTitle());
            descriptionView.setText(category.getDescription());
            amountView.setText(AppUtils.formatCentsAsCurrency(category.getValue()));
        }
    }
}
