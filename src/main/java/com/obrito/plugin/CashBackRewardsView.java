/*
 * Scrolling cash-back rewards screen. inflateLayout finds the views, loads the layered coin
 * drawable, gives the category list a vertical layout manager and wires the terms link to the
 * listener. bindRewards fills texts, styles and the card border, and creates the CategoryAdapter.
 * setCategories then feeds that adapter, so bindRewards must run first, or setCategories fails on
 * a null adapter whenever the list is non-empty. showAmounts and showSummary show the formatted
 * totals held by RewardsSummary.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.BannerOnClick;

import java.util.List;

public class CashBackRewardsView extends NestedScrollView {
    public CashBackRewardsScreen listener;
    public CategoryAdapter categoryAdapter;
    public LayerDrawable coinLayers;
    public View divider;
    public ImageView bannerImage, cashBackIcon;
    public TextView totalYearText, totalEarnedText, breakdownTitle, termsText, descriptionText, cardTitle, amountText;
    public CardView balanceCard, rewardsCard ;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView categoryList;


    public CashBackRewardsView(Context context) {
        super(context);
        inflateLayout(context);
    }

    /**
     * Must be set before the terms text is tapped, since the click handler calls it directly.
     */
    public void setListener(CashBackRewardsScreen listener) {
        this.listener = listener;
    }

    public void showSummary(RewardsSummary summary) {
        // The yearly total goes to the year text, and the previously redeemed amount to the amount
        // text.
        this.totalYearText.setText(String.valueOf(summary.b()));
        this.amountText.setText(String.valueOf(summary.a()));
    }

    public void setCategories(List categories) {
        // Null or empty hides the breakdown title, divider and both total texts instead of
        // touching the adapter.
        if (categories == null || categories.isEmpty()) {
            this.hideTotals();
            return;
        }
        this.categoryAdapter.setCategories(categories);
    }

    public void loadBanner(BannerService banners) {
        BannerOnClick.loadBannerImageSetOnClick(banners.a("cash_back_breakdown", null, true), bannerImage);
    }

    public void bindTermsClick() {
        this.termsText.setOnClickListener(view -> this.listener.f());
    }

    public void hideTotals() {
        this.breakdownTitle.setVisibility(GONE);
        this.divider.setVisibility(GONE);
        this.totalEarnedText.setVisibility(GONE);
        this.totalYearText.setVisibility(GONE);
    }

    public void bindRewards(StyleService strings, List rewardsList, Rewards rewards) {
        // Without a palette nothing is bound, and the adapter stays unset.
        if (strings != null && strings.getPalette() != null) {
            PaletteStyler styler = strings.getPalette();
            cardTitle.setText(strings.getRef("cashBackRewards", "details", "cardTitle").getValue());
            // A yearly total of exactly 0 selects the zero-balance description.
            if (rewards.getYearlyCashBackTotal() != 0) {
                descriptionText.setText(strings.getRef("cashBackRewards", "details", "cardDescription").getValue());
            } else {
                descriptionText.setText(strings.getRef("cashBackRewards", "details", "zeroBalanceDescription").getValue());
            }
            this.termsText.setText(strings.getRef("cashBackRewards", "details", "termsLinkText").getValue());
            // Flag 8 is Paint.UNDERLINE_TEXT_FLAG; ORing it in underlines the link while keeping
            // existing flags.
            this.termsText.setPaintFlags(this.termsText.getPaintFlags() | 8);
            breakdownTitle.setText((strings.getRef("cashBackRewards", "details", "breakDownTitle").getValue()));
            totalEarnedText.setText((strings.getRef("cashBackRewards", "details", "totalEarnedRewards").getValue()));
            styler.setPageBackground(this);
            styler.styleOnSurfaceText(cardTitle);
            styler.styleOnSurfaceText(descriptionText);
            styler.styleLinkText(this.termsText);
            styler.styleOnSurfaceText(amountText);
            styler.styleOnSurfaceText(breakdownTitle);
            styler.styleOnSurfaceText(totalEarnedText);
            styler.styleOnSurfaceText(totalYearText);
            styler.setSurfaceBackground(balanceCard);
            styler.setSurfaceBackground(rewardsCard);

            GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_card_border, getContext().getTheme());
             if (gradientDrawable != null) {
                 // Draws an 8-pixel border in the palette's primary colour before the drawable
                 // becomes the card background.
                 gradientDrawable.setStroke(8, styler.primaryColor());
                 rewardsCard.setBackground(gradientDrawable);
             }

            this.categoryAdapter = new CategoryAdapter(rewardsList, strings);
            this.categoryList.setAdapter(this.categoryAdapter);
            // Only the coin layer is tinted; the whole layer list is then set as the icon.
            Drawable coinDrawable = this.coinLayers.findDrawableByLayerId(R.id.coin);
            coinDrawable.setTint(styler.accentColor());
            this.cashBackIcon.setImageDrawable(this.coinLayers);
        }
    }

    public void showAmounts(RewardsSummary summary) {
        // Tests the formatted yearly total. When it is exactly "0.00", or summary is null, the
        // literal "$0.00" goes into the amount text and the year text is left as it was.
        if (summary == null || summary.b().equals("0.00")) {
            this.amountText.setText("$0.00");
            return;
        }
        this.showSummary(summary);
    }

    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_cash_back_rewards_view, this, true);
        bannerImage = (ImageView) findViewById(R.id.ivBannerImage);
        cashBackIcon = (ImageView) findViewById(R.id.ivCashbackIcon);
        // Loaded without a theme; bindRewards later tints its coin layer.
        coinLayers = (LayerDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_cash_back_rewards, null);
        balanceCard = (CardView) findViewById(R.id.cashBackRewardsBalanceCard);
        rewardsCard = (CardView) findViewById(R.id.rewardsCashCard);
        cardTitle = (TextView) findViewById(R.id.tvCashBackCardTitle);
        amountText = (TextView) findViewById(R.id.tvCashBackCurrentAmount);
        descriptionText = (TextView) findViewById(R.id.tvCashBackCardDescription);
        termsText = (TextView) findViewById(R.id.tvCashBackProgramTerms);
        breakdownTitle = (TextView) findViewById(R.id.tvCashBackRewardsBreakDownTitle);
        this.layoutManager = new LinearLayoutManager(context);
        this.categoryList = (RecyclerView) findViewById(R.id.categoryCashBackRewardsRecyclerView);
        this.categoryList.setLayoutManager(this.layoutManager);
        this.divider = findViewById(R.id.divider);
        totalEarnedText = (TextView) findViewById(R.id.tvCashBackTotalRewardsEarnedThisYear);
        totalYearText = (TextView) findViewById(R.id.tvTotalAmountThisYear);
        this.bindTermsClick();
    }

    /**
     * Wraps Rewards and exposes its cent amounts as currency strings through AppUtils.
     */
    public static class RewardsSummary {

        public final Rewards rewards;


        public RewardsSummary(Rewards rewards) {
            this.rewards = rewards;
        }
        /**
         * Formats the previously redeemed amount.
         */
        public String a() {
            return AppUtils.formatCentsAsCurrency(this.rewards.getPrevRedeemed());
        }

        /**
         * Formats the yearly cash-back total.
         */
        public String b() {
            return AppUtils.formatCentsAsCurrency(this.rewards.getYearlyCashBackTotal());
        }
    }
}
