/*
 * Runs a transaction list screen that switches between three states: loading, error or info, and a
 * scrolling list with a filter row and a sticky header. The constructor inflates the layout and
 * starts in the loading state. applyStyle then fills in the message strings and colors, and
 * bindAdapter attaches a TransactionListAdapter that also feeds the sticky header. Loading,
 * failure and error text all share one header TextView, so each show method first hides the other
 * states. User actions leave through ActivityViewListener: the filter button, the retry button,
 * and a list that settles at its last item, which asks for more.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.coreviews.StickyHeaderView;

public class ActivityView extends ConstraintLayout {

    /**
     * Bound to the tvInfoBody id. It carries the loading message, the failure header and the error
     * header, depending on which show method ran last.
     */
    public TextView infoHeaderView;
    public TextView messageBodyView;
    public TextView infoBodyView;
    public AppCompatButton retryButton;
    public ProgressBar progressView;
    public Group activityListGroup;
    public Group filterGroup;

    /**
     * These stay null until applyStyle reads them from style refs, and the constructor's
     * showLoading call runs before that.
     */
    public String loadingFailureHeader;
    public String loadingFailureText;
    public String loadingMessage;
    public String filterButtonLabel;
    public String clearButtonLabel;
    /**
     * Decides whether showFilterLabel shows the filter or the clear label, and whether empty text
     * falls back to defaultFilterLabel. updateFilterLabel recomputes it from the shown label.
     */
    public boolean recentActivityFilter = true;
    /**
     * Holds the label of the billing cycle last passed to updateFilterLabel without a reset.
     */
    public String defaultFilterLabel = "";
    /**
     * Set only by applyStyle, so setFilterButtonVisibility does nothing until styling has run and
     * the filter button keeps its layout visibility.
     */
    public boolean filterEnabled;

    public TextView filterView;
    public TextView filterLabelView;
    public StickyHeaderView stickyHeaderView;
    public RecyclerView activitiesList;
    public LinearLayoutManager layoutManager;

    public TransactionListAdapter activityAdapter;
    public ActivityViewListener listener;

    public ActivityView(Context context) {
        this(context, null);
    }

    public ActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initViews binds every view field before any
     * other method can run.
     */
    public ActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setListener(ActivityViewListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Does nothing when styleService or its palette is null, which leaves the message strings null
     * and filterEnabled false.
     */
    public void applyStyle(StyleService styleService, boolean enableFilter) {
        if (styleService != null && styleService.getPalette() != null) {
            PaletteStyler palette = styleService.getPalette();
            Stylist stylist = styleService.getStylist();
            loadingFailureHeader = styleService.getRef("activity", "loadingFailureHeader").getValue();
            loadingFailureText = styleService.getRef("activity", "loadingFailureText").getValue();
            loadingMessage = styleService.getRef("activity", "loadingMessage").getValue();
            filterButtonLabel = styleService.getRef("activity", "filterButton").getValue();
            clearButtonLabel = styleService.getRef("activity", "clearButton").getValue();
            filterView.setTextColor(palette.accentColor());
            filterEnabled = enableFilter;
            filterView.setVisibility(enableFilter ? VISIBLE : GONE);

            styleService.getRef("activity", "refreshButton").applyButtonPrimary(retryButton);

            // mutate() gives this button its own drawable copy, so the accent tint does not
            // recolor other users of the same resource.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.sypi_ic_refresh, null).mutate();
            drawable.setColorFilter(palette.accentColor(), PorterDuff.Mode.SRC_ATOP);
            retryButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            retryButton.setTextColor(palette.accentColor());

            stylist.styleBackground(this);
            stylist.styleBodyText(infoHeaderView);
            stylist.styleBodyText(messageBodyView);
            stylist.styleBodyText(infoBodyView);
            stylist.styleBodyText(filterLabelView);
            stylist.styleProgressBar(progressView);
            stylist.styleBackground((View) findViewById(R.id.backgroundStart));
            stylist.styleBackground((View) findViewById(R.id.backgroundEnd));
        }
    }

    /**
     * Clears error and loading views before showing the list, because they overlap the list area
     * in the same layout.
     */
    public void showActivityList() {
        hideErrorState();
        hideLoadingState();
        showFilterGroup();
        activityListGroup.setVisibility(View.VISIBLE);
    }

    public void hideActivityList() {
        activityListGroup.setVisibility(View.GONE);
    }

    /**
     * Reuses the header and body views with the failure strings and shows the retry button, whose
     * click goes to listener.onRetry.
     */
    public void showLoadingFailure() {
        hideActivityList();
        hideLoadingState();
        infoHeaderView.setText(loadingFailureHeader);
        infoBodyView.setText(loadingFailureText);
        infoHeaderView.setVisibility(View.VISIBLE);
        infoBodyView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides error views and the list, then puts loadingMessage in the shared header view beside
     * the progress bar.
     */
    public void showLoading() {
        hideErrorState();
        hideActivityList();
        infoHeaderView.setText(loadingMessage);
        infoHeaderView.setVisibility(VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides infoHeaderView, so any caller that wants error text must set it visible again
     * after this call.
     */
    public void hideLoadingState() {
        infoHeaderView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    public void showFilterGroup() {
        filterGroup.setVisibility(View.VISIBLE);
        setFilterButtonVisibility(VISIBLE);
    }

    public void hideFilterGroup() {
        filterGroup.setVisibility(View.GONE);
        setFilterButtonVisibility(GONE);
    }

    /**
     * Ignored until applyStyle has enabled the filter, so a disabled filter button stays GONE
     * through showFilterGroup and hideFilterGroup.
     */
    public void setFilterButtonVisibility(int visibility) {
        if (filterEnabled) filterView.setVisibility(visibility);
    }

    /**
     * Switches header drawing as well as view visibility, so a hidden header also stops being
     * drawn.
     */
    public void setStickyHeaderVisibility(int visibility) {
        if (stickyHeaderView != null) {
            stickyHeaderView.setDrawHeader(visibility == View.VISIBLE);
            stickyHeaderView.setVisibility(visibility);
        }
    }

    /**
     * The adapter also becomes the sticky header's listener. The sticky header is shown when the
     * filter is not visible and hidden when it is: VISIBLE hides it, while GONE or INVISIBLE shows
     * it.
     */
    public void bindAdapter(TransactionListAdapter adapter, BillingCycle latestBillingCycle, int filterVisible) {
        this.activityAdapter = adapter;
        activitiesList.setAdapter(activityAdapter);
        stickyHeaderView.setListener(activityAdapter);
        if (latestBillingCycle != null) {
            filterLabelView.setText(latestBillingCycle.getLabel());
        }
        // Resets the scroll so a new adapter starts at its first row.
        activitiesList.scrollToPosition(0);
        if (filterVisible == View.VISIBLE) {
            stickyHeaderView.setVisibility(GONE);
        } else {
            stickyHeaderView.setVisibility(VISIBLE);
        }
    }

    public void showClearLabel() {
        filterView.setText(clearButtonLabel);
    }

    /**
     * Shows the filter label only in the recent-activity view; otherwise the button offers to
     * clear the current filter.
     */
    public void showFilterLabel() {
        if (recentActivityFilter) {
            filterView.setText(filterButtonLabel);
        } else {
            showClearLabel();
        }
    }

    public void setRecentActivityFilterVisible(boolean visible) {
        recentActivityFilter = visible;
    }

    /**
     * An empty label becomes defaultFilterLabel only in the recent-activity view. For example, ""
     * shows the last cycle label when recentActivityFilter is true and stays blank when it is
     * false.
     */
    public void setFilterLabelText(String text) {
        if (TextUtils.isEmpty(text) && recentActivityFilter)
            text = defaultFilterLabel;
        filterLabelView.setText(text);
    }

    public void setMessageVisible(boolean visible) {
        messageBodyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * message must be non-null. "Title\nDetails" puts Title in the header and Details in the body,
     * and any later lines are dropped. A message with no newline fills only the header, and the
     * body stays hidden from hideErrorState.
     */
    public void showErrorMessage(String message, String filter) {
        hideErrorState();
        filterLabelView.setText(filter);
        hideLoadingState();
        activityListGroup.setVisibility(View.GONE);

        if (message.contains("\n")) {
            final String header = message.split("\n")[0];
            final String body = message.split("\n")[1];
            infoHeaderView.setText(header);
            infoBodyView.setText(body);
            infoBodyView.setVisibility(VISIBLE);
        } else {
            infoHeaderView.setText(message);
        }
        infoHeaderView.setVisibility(VISIBLE);
    }

    public TransactionListAdapter getActivityAdapter() {
        return activityAdapter;
    }

    /**
     * Needs bindAdapter to have run first, because it calls activityAdapter directly. It scrolls
     * toward the end so the adapter's loading row comes into view.
     */
    public void setLoadingVisible(boolean enabled) {
        if (enabled) {
            activityAdapter.showLoading();
            activitiesList.smoothScrollToPosition(activityAdapter.getItemCount());
        } else {
            activityAdapter.hideLoading();
        }
    }

    public void hideErrorState() {
        infoHeaderView.setVisibility(View.GONE);
        infoBodyView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        messageBodyView.setVisibility(View.GONE);
    }

    public interface ActivityViewListener extends TransactionListAdapter.ItemClickListener {
        void onLoadMore();
        void onFilterClicked();
        void onRetry();
    }

    /**
     * The order matters: views must be bound before showLoading touches them, and the list must
     * exist before stickyHeaderView is given it.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_transactions, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        infoHeaderView = findViewById(R.id.tvInfoBody);
        messageBodyView = findViewById(R.id.tvMessageBody);
        infoBodyView = findViewById(R.id.tvInfoBody2);
        filterLabelView = findViewById(R.id.tvFilterLabel);

        filterView = findViewById(R.id.tvFilter);
        AppUtils.setAccessibilityButtonRole(filterView);
        retryButton = findViewById(R.id.btnBodyErrorRefresh);
        progressView = findViewById(R.id.bodyProgressView);
        activityListGroup = findViewById(R.id.groupActivityList);
        filterGroup = findViewById(R.id.groupFilter);

        // Field initializers run after super() but before this constructor body, so
        // retryClickListener and scrollListener already exist here.
        retryButton.setOnClickListener(retryClickListener);
        showLoading();

        layoutManager = new LinearLayoutManager(context);
        activitiesList = findViewById(R.id.activitiesList);
        activitiesList.setLayoutManager(layoutManager);
        activitiesList.setNestedScrollingEnabled(true);
        activitiesList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        activitiesList.addOnScrollListener(scrollListener);
        // Calls listener without a null check, so setListener must run before the filter can be
        // tapped.
        filterView.setOnClickListener(v -> listener.onFilterClicked());

        stickyHeaderView = findViewById(R.id.stickyHeaderView);
        stickyHeaderView.setRecyclerView(activitiesList);
    }

    /**
     * Checks position only when scrolling stops. With 20 items and last visible position 19, 19 +
     * 1 >= 20 fires onLoadMore. With an empty list the position is -1, and -1 + 1 >= 0 also fires
     * it.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public int firstVisible;
        public int lastVisible;
        public int itemCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // will only be called when scroll stops
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                if (lastVisible + 1 >= itemCount && listener != null) {
                    listener.onLoadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onRetry();
        }
    };

    /**
     * A non-reset update shows the cycle label and stores it as the default. A reset shows it only
     * in the recent-activity view and keeps the old default. A null cycle leaves the label
     * unchanged. In every case the flag is then recomputed by comparing the label to "Recent
     * Activity", ignoring case.
     */
    public void updateFilterLabel(BillingCycle billingCycle, boolean isResetFilter) {
        if (billingCycle != null && !isResetFilter) {
            filterLabelView.setText(billingCycle.getLabel());
            defaultFilterLabel = billingCycle.getLabel();
        } else if (billingCycle != null && recentActivityFilter) {
            filterLabelView.setText(billingCycle.getLabel());
        }

        recentActivityFilter = filterLabelView.getText().toString().equalsIgnoreCase("Recent Activity");
    }
}
