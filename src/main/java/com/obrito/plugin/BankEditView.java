/*
 * Builds the bank-editing screen in code: a scroll view whose vertical content holds a
 * BankListView of saved accounts, an add-bank link and an AddBankView form that starts hidden. The
 * presenter from setPresenter receives link taps and delete taps, and as the form's listener it
 * also receives add-bank events. bind renders the model's accounts through BankListView.render,
 * and openAddBank swaps the link for the form; an empty account list opens the form from both bind
 * and render. setStyle styles the page and the link and forwards the style to the form and the
 * list, which keeps it for rows drawn later.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * The edit-banks screen: the saved bank accounts, each with a delete link, an "add bank account"
 * link, and the add-bank form that opens below them. With no saved bank the form is open from the
 * start, since a payment needs one.
 */
public class BankEditView extends NestedScrollView {

    /**
     * Null until setPresenter; taps before then do nothing.
     */
    public BankEditPresenter presenter;
    public final LinearLayout content;
    public final BankListView bankListView;
    public final TextView addBankLink;
    public final AddBankView addBankView;
    public StyleService style;

    public BankEditView(Context context) {
        super(context);
        setFillViewport(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bankListView = new BankListView(context);
        content.addView(bankListView);

        // 16dp in pixels, used as padding on all four sides of the link.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        addBankLink = new TextView(context);
        addBankLink.setText("Add bank account");
        addBankLink.setPadding(padding, padding, padding, padding);
        addBankLink.setOnClickListener(v -> {
            // The tap is tracked before the form is opened.
            if (presenter != null) {
                presenter.trackAddBankTap();
                presenter.startAddBank();
            }
        });
        AppUtils.setAccessibilityButtonRole(addBankLink);
        content.addView(addBankLink);

        addBankView = new AddBankView(context);
        // Hidden until openAddBank, which also hides the link.
        addBankView.setVisibility(View.GONE);
        content.addView(addBankView);
    }

    public void setPresenter(BankEditPresenter presenter) {
        this.presenter = presenter;
        // The presenter also becomes the add form's listener, so one call wires both.
        addBankView.setListener(presenter);
    }

    /**
     * Shows the banks of the model. Edit mode 0 comes from the payment flow; with no bank at all the
     * add form opens right away.
     */
    public void bind(PaymentDetails bankModel, int editMode) {
        bankListView.render(bankModel);
        // An empty account list opens the form at once; render does the same when it is called on
        // its own.
        if (bankModel.getBankAccounts().isEmpty()) {
            openAddBank();
        }
    }

    public void setStyle(StyleService style) {
        this.style = style;
        style.getPalette().setPageBackground(this);
        FormRef addRef = style.getRef("payment", "editBanks", "addBankButton");
        // The link text is replaced only when the ref has a value.
        if (!TextUtils.isEmpty(addRef.getValue())) {
            addRef.setTextAndDescription(addBankLink);
        }
        style.getPalette().styleLinkText(addBankLink);
        // The style also reaches the form and the list; the list keeps it for later renders.
        addBankView.bindContent(style);
        bankListView.applyStyle(style);
    }

    public void openAddBank() {
        // The form and the link are not shown together: the form appears and the link goes.
        addBankView.setVisibility(View.VISIBLE);
        addBankLink.setVisibility(View.GONE);
        // The submit state is refreshed so it matches the form's current fields when the form
        // appears.
        addBankView.updateSubmitState();
        addBankView.requestFocus();
    }

    public AddBankView getPaymentAddBankView() {
        return addBankView;
    }

    public BankListView getDeleteBankView() {
        return bankListView;
    }

    /**
     * The list of saved banks; each row's delete link asks the presenter to confirm the deletion.
     */
    public class BankListView extends LinearLayout {
        /**
         * Set by applyStyle and reapplied by render to the rows it rebuilds; null until styled.
         */
        public StyleService listStyle;

        public BankListView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void applyStyle(StyleService style) {
            listStyle = style;
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                // Styles only rows shaped like render's output, a LinearLayout with exactly two
                // children (name, then delete); called before any render, it only stores the
                // style.
                if (row instanceof LinearLayout && ((LinearLayout) row).getChildCount() == 2) {
                    style.getPalette().styleOnBackgroundText((TextView) ((LinearLayout) row).getChildAt(0));
                    style.getPalette().styleLinkText((TextView) ((LinearLayout) row).getChildAt(1));
                }
            }
        }

        public void render(PaymentDetails bankModel) {
            // Rows are rebuilt from the model each time, so deleted banks disappear.
            removeAllViews();
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            for (final BankAccount bank : bankModel.getBankAccounts()) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // Half padding vertically; at density 2 that gives 32 px at the sides and 16 px at
                // the top and bottom.
                row.setPadding(padding, padding / 2, padding, padding / 2);

                TextView name = new TextView(getContext());
                name.setText(bank.getNickNameWithLast4AccountNumbers());
                // Zero width with weight 1 lets the name take the spare width and push delete to
                // the right edge.
                row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

                TextView delete = new TextView(getContext());
                delete.setText(getResources().getString(R.string.sypi_delete));
                // The content description is the delete text followed by the bank's display name,
                // so screen readers can tell each row's button apart.
                delete.setContentDescription(String.format("%s %s", delete.getText(), name.getText()));
                delete.setPadding(padding, padding / 2, 0, padding / 2);
                // Each listener captures its own bank, so the presenter gets the account of that
                // row.
                delete.setOnClickListener(v -> {
                    if (presenter != null) {
                        presenter.trackDeleteBankTap();
                        presenter.onDeleteBankClicked(bank);
                    }
                });
                AppUtils.setAccessibilityButtonRole(delete);
                row.addView(delete);
                addView(row);
            }
            // New rows get the stored style, since applyStyle only reaches rows that exist when it
            // runs.
            if (listStyle != null) {
                applyStyle(listStyle);
            }
            if (bankModel.getBankAccounts().isEmpty()) {
                openAddBank();
            }
        }
    }
}
