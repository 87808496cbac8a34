/*
 * Shows transactions and statements as two tabs: a ViewPager linked to a TabLayout. The
 * constructor creates and styles the statements view, then inflates the layout. populateTabs must
 * run afterwards to fill the adapter pages, label and space the tabs, and forward tab selections
 * to the listener. The adapter keeps each page's view state in a SparseArray, saving it when a
 * page is destroyed, restoring it when the page is created again, and bundling it when the pager
 * saves its state.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class StatementsTabView extends LinearLayout {

    public StatementsPresenter listener;
    public ViewPager pager;
    public TabPagerAdapter adapter;
    public TabLayout tabLayout;
    public final StyleService strings;
    public StatementsView statementsView;
    public ActivityView transactionsView;
    /**
     * The page shown after setup; updated on each selection, so it follows the current tab.
     */
    public int initialTab;

    public StatementsTabView(
            Context context,
            PlugInManager coordinator,
            ActivityView transactionsView,
            int initialTab) {
        super(context);

        this.initialTab = initialTab;
        this.strings = coordinator.getProfileFlow();
        this.transactionsView = transactionsView;

        statementsView = new StatementsView(context);
        statementsView.applyStyle(strings);

        initViews(context);
    }

    public void setListener(StatementsPresenter listener) {
        this.listener = listener;
        // The presenter's statement listener must already be set, because it is handed straight to
        // the statements view.
        statementsView.setListener(listener.statementListener);
    }

    public void clearListener() {
        listener = null;
        statementsView.setListener((StatementListener)null);
    }

    public StatementsView getStatementsView() {
        return statementsView;
    }

    public void populateTabs() {
        strings.getPalette().styleTabLayout(tabLayout);

        // Clearing first keeps repeated calls from duplicating pages; the order here must match
        // the order of tabNames.
        adapter.pages.clear();
        adapter.pages.add(transactionsView);
        adapter.pages.add(statementsView);
        adapter.notifyDataSetChanged();

        tabLayout.setVisibility(VISIBLE);
        ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add(strings.getRef("activity", "pdfStatement", "transactionsTitle").getValue());
        tabNames.add(strings.getRef("activity", "pdfStatement", "statementsTitle").getValue());

        // The tabs follow the adapter's two pages, and tabNames has exactly two entries for
        // indexes 0 and 1.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(tabNames.get(i));
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams)tab.view.getLayoutParams();

                final int tabMargin = (int)StatementsTabView.this
                        .getResources().getDimension(R.dimen.sypi_tab_margin);
                // The first tab gets a start margin, and every later tab gets an end margin.
                if (i == 0) {
                    layoutParams.setMarginStart(tabMargin);
                    tab.setId(R.id.transactionsTab);
                } else {
                    layoutParams.setMarginEnd(tabMargin);
                    tab.setId(R.id.statementsTab);
                }
                tab.view.setLayoutParams(layoutParams);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections are ignored while no listener is attached, and initialTab is then
                // left unchanged.
                if (listener == null) return;
                listener.selectTab(tab.getPosition());
                initialTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_activity_tab, this, true);

        setSaveEnabled(true);
        tabLayout = findViewById(R.id.tabLayout);

        // Add pager
        pager = findViewById(R.id.pagerTransactions);
        adapter = new TabPagerAdapter();

        pager.setOffscreenPageLimit(1);
        // Posting defers the page change past this setup pass, after the adapter is attached.
        pager.postDelayed(() -> pager.setCurrentItem(initialTab), 0);
        pager.setAdapter(adapter);

        // Tabs are created from the adapter's pages, so they appear only once populateTabs has
        // filled it.
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Caches the pages' saved states before they're detached from the view hierarchy and
     * restores them when the pages are attached again.
     */
    public class TabPagerAdapter extends PagerAdapter {

        public ArrayList<View> pages = new ArrayList<>();
        public SparseArray<Parcelable> savedStates = new SparseArray<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Restoring before adding applies any state cached for this page's view ids when it
            // was last destroyed.
            view.restoreHierarchyState(savedStates);
            container.addView(view, layoutParams);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Saved before removal, so instantiateItem can restore the page if the pager creates
            // it again.
            view.saveHierarchyState(savedStates);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (View) object == view;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Parcelable saveState() {
            // Captures the state of attached pages too, since destroyItem saves only pages that
            // were removed.
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pager.getChildAt(i);
                if (view.isSaveFromParentEnabled()) {
                    view.saveHierarchyState(savedStates);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("instanceState", super.saveState());
            bundle.putSparseParcelableArray("tagViews", savedStates);
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Replaces the cache with the restored array, and instantiateItem applies it as pages
            // are recreated.
            savedStates = bundle.getSparseParcelableArray("tagViews");
        }
    }
}
