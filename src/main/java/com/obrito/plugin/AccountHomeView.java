/*
 * Builds the account home screen as a coordinator layout: an upper area with card art, greeting
 * and account ending, and a draggable bottom sheet of cards for payment summary, activity, shop
 * points, rewards, cash back and alerts. Setup has a fixed order. The constructor inflates the
 * layout, setPresenters stores the two presenters and then binds the view fields, the bottom sheet
 * and the click listeners, and setAccountListener hands the listener to the view and both
 * presenters. bindHomeContent then applies styles and caches the strings and refs that bindAccount
 * and setAutoPayEnabled read later. After that the caller moves each card between loading, error
 * and content states, and every user action goes to the AccountAction listener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.offers.OffersCardViewHelper;
import com.obrito.plugin.widget.BaseAlertView;

import java.util.Iterator;
import java.util.List;

public class AccountHomeView extends CoordinatorLayout {

    /**
     * Its measured height is taken from the coordinator's height to give the bottom sheet's peek
     * height, so the sheet starts just below this area.
     */
    public ViewGroup upperLayout;
    /**
     * Both masks are shown together when setEnableUIAccess(false) is called and hidden together
     * when it is called with true.
     */
    public View upperLayoutMask;

    public LinearLayout bottomSheet;
    public View lowerLayoutMask;

    public ExtendedFloatingActionButton digitalCardFab;
    public ImageView creditCardImage;

    public TextView greetingText;
    public TextView switchCardButton;
    public TextView accountEndingText;

    public TextView minimumDueText;
    public TextView daysTillDueText;

    public View balanceAccessibilityOverlay;
    public View dueDateAccessibilityOverlay;

    public TextView accountBalanceText;
    public TextView availableBalanceText;

    public CardView paymentCard;

    public CardView activityCard;
    public View activityCardDivider;
    public ViewGroup activityMessageContainer;

    public CardView swpCard;

    public TextView activityMessageText;

    public TextView shopPointsErrorText;
    public TextView shopPointsAmountText;
    public TextView shopPointsDescText;
    public TextView shopPointsFooterText;
    public ImageView shopPointsCaret;

    public AppCompatButton makePaymentButton;
    public TextView accountBalanceLabel;
    public TextView paymentDueLabel;
    public TextView activityLabel;
    public TextView shopPointsLabel;

    public TextView paymentCardErrorText;
    public TextView autoPayPrefixText;
    public TextView autoPayStatusText;
    public TextView enrollAutoPayText;
    public ImageView autoPayDot;
    public TextView currentBalanceDisclaimerText;
    public TextView requestCreditLimitIncreaseText;
    public Group enrollAutoPayGroup;
    public Group paymentInfoGroupOne;
    public Group paymentInfoGroupTwo;
    public Group paymentErrorGroup;
    public ProgressBar paymentCardProgress;
    public Group statementGroup;

    public TextView paymentRetryButton;
    public TextView shopPointsRetryButton;
    public ProgressBar shopPointsProgress;
    public ImageView pastDueIcon;
    public TextView activityErrorText;
    public TextView activityRetryButton;
    public ProgressBar activityProgress;

    /**
     * Not a view from the layout. bindViews builds it by wrapping the paperlessCardFooter
     * ViewGroup, and the activity card controls it through show() and hide().
     */
    public PaperlessCardFooter paperlessFooter;
    public ImageView paperlessCaret;
    public TextView viewStatementsLink;

    public BaseAlertView freezeAlertView;
    public BaseAlertView activateCardView;
    public BaseAlertView statusCardView;

    public CardView rewardsCard;
    public TextView rewardsCardLabel;
    public ImageView rewardsCaret;
    public RewardsProgressView rewardsProgressView;
    public ProgressBar rewardsProgress;
    public TextView rewardsCardDisclaimer;
    public TextView rewardsErrorText;
    public TextView rewardsRetryButton;

    public ViewGroup cashBackRewardLayout;
    /**
     * Assigned only in setPresenters, not by bindViews. It must be set before setAccountListener
     * or bindHomeContent runs, because both call it directly.
     */
    public CashBackCardView summaryPresenter;
    public CardView cashBackRewardsCard;

    /**
     * Cached by bindAutoPayText from the style refs. setAutoPayEnabled reads these strings and the
     * two descriptions, so bindAutoPayText has to run first or those calls set null text.
     */
    public String autoPayPrefix;
    public String autoPayOffText;
    public String autoPayOnText;
    public String autoPayEnrollText;
    public String autoPayScheduledText;
    public String autoPayOffDescription;
    public String autoPayOnDescription;

    /**
     * Setting this field directly skips the two presenters. setAccountListener sets the field and
     * also forwards the listener to both of them.
     */
    public AccountAction accountListener;
    /**
     * Null until setupBottomSheet runs, which happens at the end of bindViews. The peek-height
     * listener reads it on every layout pass.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Assigned in setPresenters alongside summaryPresenter. The auto-pay methods below forward to
     * it rather than toggling views in this class.
     */
    public CreditScoreCard autoPayPresenter;

    /**
     * Both refs are set in bindHomeContent and read in bindAccount, which calls getValue() on them
     * without a null check, so bindHomeContent must come first.
     */
    public FormRef availableBalanceKey;
    public FormRef minimumPaymentDueKey;

    /**
     * Only inflates the layout. Every view field stays null until setPresenters calls bindViews.
     */
    public AccountHomeView(@NonNull Context context) {
        super(context);
        // Inflating with attachToRoot true adds the layout's views as children of this view, which
        // is why the later findViewById calls on this find them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_account_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener is checked for null here because the view can be attached before
     * setAccountListener has been called.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (accountListener != null) {
            accountListener.onViewAttached();
        }
    }

    /**
     * Shows the floating button and colors it from the palette. The label comes from the cardHub
     * key when the card hub is enabled, and from the digitalCard key otherwise.
     */
    public void setDigitalCardButton(StyleService paymentState, boolean isCardHubEnabled) {
        String text = (isCardHubEnabled)
                ? paymentState.getRef("account", "home", "cardHub", "button").getValue()
                : paymentState.getRef("account", "home", "digitalCard", "button").getValue();
        digitalCardFab.setVisibility(View.VISIBLE);
        digitalCardFab.setText(text);
        digitalCardFab.setBackgroundTintList(ColorStateList.valueOf(paymentState.getPalette().primaryColor()));
        digitalCardFab.setTextColor(paymentState.getPalette().onPrimaryColor());
        // The tint is applied to the current icon drawable and also set as the button's icon tint
        // list, so a later icon refresh keeps the onPrimary color.
        digitalCardFab.getIcon().setTint(paymentState.getPalette().onPrimaryColor());
        digitalCardFab.setIconTint(ColorStateList.valueOf(paymentState.getPalette().onPrimaryColor()));
        digitalCardFab.extend();

        // After this call, tapping the card art acts as a second entry point. Its accessibility
        // label copies the button's label, so screen readers announce the same action.
        creditCardImage.setOnClickListener(v -> accountListener.onCardImageClicked());
        creditCardImage.setContentDescription(digitalCardFab.getText());
        creditCardImage.setClickable(true);
    }

    /**
     * Must run after bottomSheet and the upper-area views are bound, because the callback and the
     * peek-height listener use them. bindViews calls it as its last step.
     */
    public final void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Only the two resting states change the flags. Dragging, settling and any other state
            // keep whatever the last resting state set.
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hide the upper content from accessibility while the sheet covers it
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    creditCardImage.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    greetingText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    accountEndingText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    creditCardImage.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    greetingText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    accountEndingText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }

            // The offset runs from 0 when collapsed to 1 when fully expanded. For example, 0.6
            // shrinks the button to its icon, while exactly 0.5 or less extends it again, so the
            // label returns once the sheet is back under half way.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (slideOffset > 0.5) {
                    digitalCardFab.shrink();
                } else {
                    digitalCardFab.extend();
                }
            }
        });
        // Depends on bottomSheetBehavior, which is assigned at the top of this method, so this
        // call must stay after that assignment.
        updatePeekHeight();
    }

    /**
     * Registers a listener that runs on every global layout pass, not just once, so the peek
     * height keeps following later size changes. Each call to this method adds another listener.
     */
    public void updatePeekHeight() {
        // For example, with the coordinator 2000 px tall and the upper area 1200 px tall, the peek
        // height becomes 800 px, so the collapsed sheet fills exactly the space below the upper
        // area.
        getViewTreeObserver().addOnGlobalLayoutListener(
                () -> bottomSheetBehavior.setPeekHeight(getHeight() - getUpperLayoutHeight()));
    }

    public int getUpperLayoutHeight() {
        return upperLayout.getHeight();
    }

    /**
     * Applies palette colors and style-ref text to every card, then calls the per-card bind
     * methods. It also stores the two summary refs that bindAccount needs and shows or hides the
     * rewards card from the experiment flag.
     */
    public void bindHomeContent(StyleService paymentState, boolean tempRewardsExperiment) {
        PaletteStyler styler = paymentState.getPalette();
        styler.setAccentBackground(this);
        styler.applyAccentText(greetingText);
        styler.applyAccentText(switchCardButton);
        styler.applyAccentText(accountEndingText);
        styler.setSurfaceBackground(activityCard);
        styler.setSurfaceBackground(swpCard);
        styler.setQuaternaryBackground(activityCardDivider);
        styler.styleOnSurfaceText(activityErrorText);
        styler.tintIndeterminatePrimary(activityProgress);
        styler.setSurfaceBackground(cashBackRewardsCard);
        bottomSheet.getBackground().setTint(styler.backgroundColor());

        bindSummaryStyles(paymentState, styler);
        bindAccountPageStatus(paymentState);
        paymentState.getPalette().tintImage(shopPointsCaret, "primary");
        paymentState.getPalette().setTextColorByKey(shopPointsAmountText, "primary");
        // This ref and availableBalanceKey below are only stored here and read later, when
        // bindAccount appends their values after the formatted amounts.
        minimumPaymentDueKey = paymentState.getRef("account", "home", "summary", "minimumPaymentDueText");
        paymentState.getRef("account", "home", "activity", "header").applyText(activityLabel);
        TextViewCompat.setCompoundDrawableTintList(activityLabel, ColorStateList.valueOf(styler.primaryColor()));

        paymentState.getRef("account", "home", "activity", "emptyText").applyText(activityMessageText);
        paymentState.getRef("account", "home", "card", "retryButton").applyText(activityRetryButton);
        activityRetryButton.setTextColor(styler.resolvePaletteColor("primary", Color.RED));
        availableBalanceKey = paymentState.getRef(
                "account", "home", "summary", "availableBalanceText");

        // GONE rather than INVISIBLE, so when the experiment flag is off the rewards card takes no
        // space in the sheet.
        rewardsCard.setVisibility(tempRewardsExperiment ? View.VISIBLE : View.GONE);

        cashBackRewardLayout.setBackgroundColor(paymentState.getPalette().surfaceColor());
        summaryPresenter.applyStyle(paymentState);
        autoPayPresenter.applyTheme(paymentState);
        bindPaperlessFooter(paymentState);
        bindAutoPayText(paymentState);
        bindCreditLimitIncrease(paymentState);
        bindShopPoints(paymentState);
        bindRewardsCard(paymentState);

        // Built once and shared by the switch-card text color and its drawable tint, so both use
        // the same onPrimary value.
        ColorStateList onPrimary = ColorStateList.valueOf(styler.resolvePaletteColor("onPrimary", Color.WHITE));

        switchCardButton.setText(paymentState.getRef("account", "home", "switchCardButton").getValue());
        switchCardButton.setTextColor(onPrimary);
        TextViewCompat.setCompoundDrawableTintList(switchCardButton, onPrimary);
        creditCardImage.setContentDescription(paymentState.getRef("account", "home", "cardArtDescription").getAccessibilityLabel());

        // The freeze and activate alerts receive their content here, but their visibility is set
        // separately by bindFreezeAlert and setActivateCardVisible.
        freezeAlertView.bind(new FreezeAlertModel(paymentState));
        activateCardView.bind(new ActivateCardAlertItem(paymentState));
    }

    /**
     * Reads the accountPageStatus config flag and treats a missing flag as false. When the flag is
     * off, the status card is hidden and no click listener is attached.
     */
    public final void bindAccountPageStatus(StyleService paymentState) {
        if (paymentState.getConfigReader().getBoolean("accountPageStatus", false)) {
            final AccountPageAlert statusAlertModel = new AccountPageAlert(paymentState);
            statusCardView.bind(statusAlertModel);
            statusCardView.setVisibility(View.VISIBLE);
            // The status ref's value is read inside the lambda, so the listener receives it at tap
            // time from the model built here.
            statusCardView.setOnClickListener(view -> accountListener.onStatusAlertClicked(statusAlertModel.getStatusRef().getValue()));
        } else {
            statusCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the shop-points card's spinner and retry button and sets its static texts. The amount
     * itself comes later, from showShopPointsAmount.
     */
    public final void bindShopPoints(StyleService paymentState) {
        paymentState.getPalette().tintIndeterminatePrimary(shopPointsProgress);
        paymentState.getRef("account", "home", "shopPoints", "header").applyText(shopPointsLabel);
        paymentState.getRef("account", "home", "shopPoints", "description").applyText(shopPointsDescText);
        paymentState.getRef("account", "home", "shopPoints", "footerText").applyText(shopPointsFooterText);
        paymentState.getRef("account", "home", "shopPoints", "errorText").applyText(shopPointsErrorText);
        paymentState.getRef("account", "home", "card", "retryButton").applyText(shopPointsRetryButton);
        shopPointsRetryButton.setTextColor(paymentState.getPalette().resolvePaletteColor("primary", Color.BLUE));
    }

    /**
     * Styles the rewards card and sets its header, error, footer and retry texts. The progress
     * contents arrive later, through showRewardsProgress.
     */
    public final void bindRewardsCard(StyleService paymentState) {
        paymentState.getPalette().setSurfaceBackground(rewardsCard);
        paymentState.getPalette().tintImage(rewardsCaret, "primary");
        paymentState.getPalette().tintIndeterminatePrimary(rewardsProgress);
        paymentState.getRef("account", "home", "rewards", "headerText").applyText(rewardsCardLabel);
        paymentState.getRef("account", "home", "rewards", "errorText").applyText(rewardsErrorText);
        paymentState.getRef("account", "home", "rewards", "footerText").applyText(rewardsCardDisclaimer);
        paymentState.getRef("account", "home", "card", "retryButton").applyText(rewardsRetryButton);
        rewardsRetryButton.setTextColor(paymentState.getPalette().resolvePaletteColor("primary", Color.RED));
        TextViewCompat.setCompoundDrawableTintList(rewardsRetryButton, ColorStateList.valueOf(paymentState.getPalette().primaryColor()));
        rewardsProgressView.applyStyle(paymentState);
    }

    /**
     * Styles the footer helper, and uses the goPaperlessEnrolledLabel ref only for the
     * view-statements link's text color.
     */
    public final void bindPaperlessFooter(StyleService paymentState) {
        paperlessFooter.applyStyle(paymentState);
        paymentState.getRef("account", "home", "activity", "goPaperlessEnrolledLabel").applyTextColor(viewStatementsLink);
    }

    /**
     * When animations are disabled, only the text changes and the view's visibility is left as it
     * was.
     */
    public void setGreetingMessage(String message) {
        greetingText.setText(message);
        // Reads animationsDisabled from the listener without a null check, so setAccountListener
        // must be called before this method.
        if (!accountListener.animationsDisabled) {
            ViewUtils.fadeInOut(greetingText, Direction.IN);
        }
    }

    /**
     * Null and empty both hide the label. Otherwise it is shown either by the fade-in or, when
     * animations are disabled, by making it visible directly.
     */
    public void setAccountEndingText(String accountEnding) {
        if (TextUtils.isEmpty(accountEnding)) {
            accountEndingText.setVisibility(View.GONE);
        } else {
            accountEndingText.setText(accountEnding);
            if (!accountListener.animationsDisabled) {
                ViewUtils.fadeInOut(accountEndingText, Direction.IN);
            } else {
                accountEndingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each lambda reads accountListener when it is tapped, not when it is registered. A listener
     * set after this call is therefore still the one that gets each click.
     */
    public final void setClickListeners() {
        activityCard.setOnClickListener(view -> accountListener.onActivityClicked());
        activityRetryButton.setOnClickListener(view -> accountListener.onActivityRetry());

        makePaymentButton.setOnClickListener(view -> accountListener.onMakePaymentClicked());
        switchCardButton.setOnClickListener(view -> accountListener.onSwitchCardClicked());
        digitalCardFab.setOnClickListener(view -> accountListener.onDigitalCardClicked());

        paymentRetryButton.setOnClickListener(view -> accountListener.onPaymentRetry());
        enrollAutoPayText.setOnClickListener(view -> accountListener.onEnrollAutoPayClicked());

        requestCreditLimitIncreaseText.setOnClickListener(view -> accountListener.onCreditLimitIncreaseClicked());
        shopPointsRetryButton.setOnClickListener(view -> accountListener.onShopPointsRetry());
        rewardsRetryButton.setOnClickListener(view -> accountListener.onRewardsRetry());

        rewardsCard.setOnClickListener(view -> accountListener.onRewardsCardClicked());
        paperlessFooter.setListener(() -> accountListener.onPaperlessClicked());
        viewStatementsLink.setOnClickListener(view -> accountListener.onViewStatementsClicked());
    }

    /**
     * Hides both info groups and the error group behind the spinner, and also disables the
     * activity card, which showActivityMessages turns back on.
     */
    public void showPaymentCardLoading() {
        paymentInfoGroupOne.setVisibility(View.GONE);
        paymentInfoGroupTwo.setVisibility(View.GONE);
        paymentErrorGroup.setVisibility(View.GONE);
        paymentCardProgress.setVisibility(View.VISIBLE);
        setActivityCardClickable(false);
    }

    /**
     * Clickability and focus move together, and the right-hand chevron acts as the visual cue. The
     * else branch clears all four compound drawables, not just the chevron.
     */
    private void setActivityCardClickable(boolean isClickable) {
        activityCard.setClickable(isClickable);
        activityCard.setFocusable(isClickable);
        if (isClickable) {
            activityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sypi_chevron_right, 0);
        } else {
            activityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * INVISIBLE keeps the card's layout steady while loading. The caret is GONE and the card stops
     * taking taps until showRewardsProgress makes it clickable again.
     */
    public void showRewardsLoading() {
        rewardsProgress.setVisibility(View.VISIBLE);
        rewardsRetryButton.setVisibility(View.INVISIBLE);

        rewardsProgressView.setVisibility(View.INVISIBLE);
        rewardsCardDisclaimer.setVisibility(View.INVISIBLE);
        rewardsErrorText.setVisibility(View.INVISIBLE);
        rewardsCaret.setVisibility(View.GONE);
        rewardsCard.setClickable(false);
    }

    /**
     * Disabling shows both masks and also disables the floating button, which sits outside the
     * masked areas.
     */
    public void setEnableUIAccess(boolean isEnabled) {
        if (isEnabled) {
            upperLayoutMask.setVisibility(View.GONE);
            lowerLayoutMask.setVisibility(View.GONE);
        } else {
            upperLayoutMask.setVisibility(View.VISIBLE);
            lowerLayoutMask.setVisibility(View.VISIBLE);
        }
        digitalCardFab.setEnabled(isEnabled);
    }

    /**
     * The loading-card drawable is passed as the placeholder shown while the image at the given
     * path loads.
     */
    public void setCardImage(String encompassImagePath) {
        int placeHolderImage = R.drawable.sypi_ic_loading_card;
        ImageLoader.loadWithPlaceholder(encompassImagePath, creditCardImage, placeHolderImage);
    }

    public void hideSwpCard() {
        swpCard.setVisibility(View.GONE);
    }

    /**
     * Hides the content and error views but keeps their space, and turns off the card's
     * clickability until showShopPointsAmount attaches a click listener again.
     */
    public void showShopPointsLoading() {
        shopPointsProgress.setVisibility(View.VISIBLE);
        shopPointsErrorText.setVisibility(View.INVISIBLE);
        shopPointsRetryButton.setVisibility(View.INVISIBLE);
        shopPointsAmountText.setVisibility(View.INVISIBLE);
        shopPointsDescText.setVisibility(View.INVISIBLE);
        shopPointsFooterText.setVisibility(View.INVISIBLE);
        swpCard.setClickable(false);
    }

    /**
     * Shown only when a listener is present and reports the offer as available. bindAccount calls
     * this again, so visibility follows the listener's answer at each bind.
     */
    public final void bindCreditLimitIncrease(StyleService paymentState) {
        if (accountListener != null && accountListener.isCreditLimitIncreaseAvailable()) {
            requestCreditLimitIncreaseText.setVisibility(View.VISIBLE);
            requestCreditLimitIncreaseText.setTextColor(paymentState.getPalette().primaryColor());
            paymentState.getRef("account", "home", "summary", "creditLimitIncrease")
                    .setTextAndDescription(requestCreditLimitIncreaseText);
        } else {
            requestCreditLimitIncreaseText.setVisibility(View.GONE);
        }
    }

    public void showStatementGroup() {
        statementGroup.setVisibility(View.VISIBLE);
    }

    /**
     * The generic findViewById casts to the declared return type, and returns null if no view in
     * this hierarchy has the offerCard id.
     */
    public OffersCardViewHelper getOffersCardView() {
        return findViewById(R.id.offerCard);
    }

    public void showCashBackRewardsLoading() {
        summaryPresenter.showError();
    }

    public void hidePaymentCardProgress() {
        paymentCardProgress.setVisibility(View.GONE);
    }

    public void showCashBackRewardsError() {
        summaryPresenter.showLoading();
    }

    public void showCashBackCard() {
        cashBackRewardsCard.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every activity state, and also hides the paperless footer and the statement group
     * that belong to this card, so a reload starts from a blank card.
     */
    public void showActivityLoading() {
        activityProgress.setVisibility(View.VISIBLE);
        activityErrorText.setVisibility(View.GONE);
        activityRetryButton.setVisibility(View.GONE);
        activityMessageText.setVisibility(View.GONE);
        activityMessageContainer.setVisibility(View.GONE);
        paperlessFooter.hide();
        statementGroup.setVisibility(View.GONE);
        setActivityCardClickable(false);
    }

    public void hideCashBackCard() {
        cashBackRewardsCard.setVisibility(View.GONE);
    }

    /**
     * Sets the field and passes the same listener to both presenters, so setPresenters must have
     * run first.
     */
    public void setAccountListener(AccountAction listener) {
        this.accountListener = listener;
        summaryPresenter.setListener(listener);
        autoPayPresenter.setListener(listener);
    }

    public void showAutoPayEnroll() {
        autoPayPresenter.showErrorState();
    }

    public void showAutoPayStatus() {
        autoPayPresenter.resetState();
    }

    public void hideAutoPayProgress() {
        autoPayPresenter.showLoading();
    }

    public void hideAutoPayGroup() {
        enrollAutoPayGroup.setVisibility(View.GONE);
    }

    /**
     * Colors the auto-pay views, then caches the five text values and builds two accessibility
     * descriptions from them for setAutoPayEnabled.
     */
    public final void bindAutoPayText(StyleService paymentState) {
        enrollAutoPayText.setTextColor(paymentState.getPalette().primaryColor());
        autoPayDot.setColorFilter(paymentState.getPalette().quaternaryColor());
        paymentState.getPalette().styleOnSurfaceText(autoPayPrefixText);
        paymentState.getPalette().styleOnSurfaceText(autoPayStatusText);
        paymentState.getRef("account", "home", "summary", "autoPayPrefix").setTextAndDescription(autoPayPrefixText);

        autoPayPrefix = paymentState.getRef("account", "home", "summary", "autoPayPrefix").getValue();
        autoPayOffText = paymentState.getRef("account", "home", "summary", "autoPayOff").getValue();
        autoPayOnText = paymentState.getRef("account", "home", "summary", "autoPayOn").getValue();
        autoPayEnrollText = paymentState.getRef("account", "home", "summary", "autoPayEnroll").getValue();
        autoPayScheduledText = paymentState.getRef("account", "home", "summary", "autoPayScheduled").getValue();
        // The format adds no space between the prefix and the status, so the prefix text has to
        // include its own separator. For example, "AutoPay: " with "Off" and "Enroll" gives
        // "AutoPay: Off. Enroll".
        autoPayOffDescription = String.format("%s%s. %s", autoPayPrefix, autoPayOffText, autoPayEnrollText);
        autoPayOnDescription = String.format("%s%s. %s", autoPayPrefix, autoPayOnText, autoPayScheduledText);
    }

    // Enables the payment button only when the formatted balance is above zero
    public final void updatePaymentButtonState(String balance) {
        // Removes dollar signs, commas and dots, then parses what is left as whole cents. For
        // example, "$1,234.56" becomes "123456", which enables the button, and "$0.00" becomes
        // "000", which parses to 0 and leaves it disabled.
        String strNumeric = balance.replaceAll("[$,.]", "");
        if (TextUtils.isEmpty(strNumeric)) {
            strNumeric = "0";
        }
        // Stays 0 when parsing fails, for example with letters, a minus sign in an odd place, or
        // digits beyond int range, so any unparsable balance leaves the button disabled. A leading
        // minus still parses, and a negative value disables the button too.
        int numericBalance = 0;
        try {
            numericBalance = Integer.parseInt(strNumeric);
        } catch (Throwable ignored) {
        }
        makePaymentButton.setEnabled(numericBalance > 0);
    }

    /**
     * Shows the message and retry button, hides the progress contents and caret, and makes the
     * card untappable until rewards load again.
     */
    public void showRewardsError(String errorMessage) {
        rewardsErrorText.setText(errorMessage);
        rewardsProgressView.setVisibility(View.GONE);
        rewardsProgress.setVisibility(View.GONE);
        rewardsErrorText.setVisibility(View.VISIBLE);
        rewardsCaret.setVisibility(View.GONE);
        rewardsCardDisclaimer.setVisibility(View.INVISIBLE);
        rewardsRetryButton.setVisibility(View.VISIBLE);
        rewardsCard.setClickable(false);
    }

    /**
     * Keeps the amount and description in place but invisible, shows the error and retry button,
     * and stops the card from taking taps.
     */
    public void showShopPointsError(String errorTitle) {
        shopPointsErrorText.setText(errorTitle);
        shopPointsProgress.setVisibility(View.GONE);
        shopPointsErrorText.setVisibility(View.VISIBLE);
        shopPointsAmountText.setVisibility(View.INVISIBLE);
        shopPointsDescText.setVisibility(View.INVISIBLE);
        shopPointsRetryButton.setVisibility(View.VISIBLE);
        shopPointsCaret.setVisibility(View.INVISIBLE);
        swpCard.setClickable(false);
    }

    /**
     * Called from bindAccount with the account's past-due flag. When the account is past due, the
     * due-date text is replaced with the past-due label.
     */
    public void bindPastDueIcon(StyleService paymentState, boolean isPastDueCheck) {
        // The icon follows the account bound last, which may no longer be past due.
        if (isPastDueCheck) {
            paymentState.getRef("account", "home", "summary", "paymentPastDueText").applyText(daysTillDueText);
            pastDueIcon.setVisibility(View.VISIBLE);
        } else {
            pastDueIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The three branches cover every combination of the two flags, so each call makes exactly one
     * presenter call. Enrolled and off-cycle binds the view button, enrolled and on-cycle binds
     * the get button, and not enrolled shows the presenter's error state whatever the cycle flag
     * is.
     */
    public void updateAutoPayState(boolean isEnrollAutoPay, boolean isOffCycle, StyleService paymentState) {
        if (isEnrollAutoPay && isOffCycle) {
            autoPayPresenter.bindViewButton(paymentState);
        } else if (isEnrollAutoPay && !isOffCycle) {
            autoPayPresenter.bindGetButton(paymentState);
        } else if (!isEnrollAutoPay) {
            autoPayPresenter.showError();
        }
    }

    /**
     * Sets the payment card's default look. Before any account is bound, the due-date line shows
     * the no-payment-due label and the past-due icon is hidden.
     */
    public final void bindSummaryStyles(StyleService paymentState, PaletteStyler styler) {
        styler.tintIndeterminatePrimary(paymentCardProgress);
        styler.setSurfaceBackground(paymentCard);

        styler.styleOnSurfaceText(availableBalanceText);
        styler.styleOnSurfaceText(accountBalanceText);
        styler.styleOnSurfaceText(minimumDueText);

        paymentState.getRef("account", "home", "summary", "makePaymentButton").applyButtonTertiary(makePaymentButton);

        paymentState.getRef("account", "home", "summary", "currentBalanceHeader").applyText(accountBalanceLabel);

        paymentState.getRef("account", "home", "summary", "paymentDueHeader").applyText(paymentDueLabel);
        paymentState.getRef("account", "home", "summary", "noPaymentDueLabel").applyText(daysTillDueText);
        paymentState.getRef("account", "home", "card", "retryButton").applyText(paymentRetryButton);
        paymentState.getRef("account", "home", "summary", "currentBalanceDisclaimerText").applyText(currentBalanceDisclaimerText);
        // Dims the disclaimer to 60% opacity so it reads as secondary to the balance figures.
        currentBalanceDisclaimerText.setAlpha(0.6f);
        paymentRetryButton.setTextColor(styler.resolvePaletteColor("primary", Color.RED));
        paymentCardErrorText.setTextColor(styler.resolvePaletteColor("onSurface", Color.BLACK));
        pastDueIcon.setVisibility(View.GONE);
    }

    /**
     * The error text doubles as its own content description, so the spoken message matches what is
     * shown.
     */
    public void showActivityError(String errorTitle) {
        activityMessageContainer.setVisibility(View.GONE);
        activityProgress.setVisibility(View.GONE);
        activityMessageText.setVisibility(View.GONE);
        activityErrorText.setText(errorTitle);
        activityErrorText.setContentDescription(errorTitle);
        activityErrorText.setVisibility(View.VISIBLE);
        activityRetryButton.setVisibility(View.VISIBLE);

        setActivityCardClickable(false);
    }

    public void setSwitchCardVisible(boolean isVisible) {
        switchCardButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Order matters: the presenters are stored first, then views are bound, and only then are the
     * listeners attached to those views. Taking focus off the greeting keeps it out of focus
     * navigation.
     */
    public void setPresenters(CashBackCardView cashBackCardView, CreditScoreCard creditScoreCard) {
        this.summaryPresenter = cashBackCardView;
        this.autoPayPresenter = creditScoreCard;

        bindViews();
        setClickListeners();
        greetingText.setFocusable(false);
    }

    public void setPaperlessState(boolean isShowFooter) {
        if (isShowFooter) {
            paperlessFooter.show();
        } else {
            paperlessFooter.hide();
        }
    }

    /**
     * Both branches show the auto-pay group. Only the status word, the action text and the spoken
     * description differ between on and off.
     */
    public void setAutoPayEnabled(boolean isAutoPayEnabled) {
        if (isAutoPayEnabled) {
            autoPayStatusText.setText(autoPayOnText);
            enrollAutoPayText.setText(autoPayScheduledText);
            enrollAutoPayText.setContentDescription(autoPayOnDescription);
        } else {
            autoPayStatusText.setText(autoPayOffText);
            enrollAutoPayText.setText(autoPayEnrollText);
            enrollAutoPayText.setContentDescription(autoPayOffDescription);
        }
        enrollAutoPayGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves both info groups INVISIBLE, not GONE, so the card keeps its height while the error
     * group shows in their place.
     */
    public void showPaymentCardError(String message) {
        paymentCardErrorText.setText(message);
        paymentCardErrorText.setContentDescription(message);
        pastDueIcon.setVisibility(View.GONE);
        paymentInfoGroupOne.setVisibility(View.GONE);
        paymentInfoGroupOne.setVisibility(View.INVISIBLE);
        paymentInfoGroupTwo.setVisibility(View.GONE);
        paymentInfoGroupTwo.setVisibility(View.INVISIBLE);
        paymentErrorGroup.setVisibility(View.VISIBLE);
        paymentCard.setClickable(false);
    }

    public void setSummaryIndex(int index) {
        summaryPresenter.showBalance(index);
    }

    /**
     * Needs bindHomeContent to have stored the two summary refs. Fills the payment card and builds
     * the spoken summaries from the views' final text, so the past-due check has to run before
     * those strings are built.
     */
    public void bindAccount(StyleService paymentState, Account account, String daysTillDue) {
        // A null account leaves the whole card untouched, including any loading or error state it
        // is showing.
        if (account == null) return;
        String currentBalance = AppUtils.formatCurrencyFromString(account.getCurrentBalance());
        String availableCredit = AppUtils.formatCurrencyFromString(account.getAvailableCredit());
        String minPaymentDue = AppUtils.formatCurrencyFromString(account.getMinPaymentDue());

        // For example, a minimum due of "$25.00" and a ref value of "minimum payment due" give
        // "$25.00 minimum payment due".
        minimumDueText.setText(String.format("%s %s", minPaymentDue, minimumPaymentDueKey.getValue()));

        // A null or empty days-till-due string falls back to the no-payment-due label instead of
        // leaving the previous account's text in place.
        if (TextUtils.isEmpty(daysTillDue)) {
            paymentState.getRef("account", "home", "summary", "noPaymentDueLabel").applyText(daysTillDueText);
        } else {
            daysTillDueText.setText(daysTillDue);
        }
        // Passes the formatted currency string, because updatePaymentButtonState strips the
        // currency symbols itself before parsing.
        updatePaymentButtonState(currentBalance);

        accountBalanceText.setText(currentBalance);
        availableBalanceText.setText(String.format("%s %s", availableCredit, availableBalanceKey.getValue()));
        paymentInfoGroupOne.setVisibility(View.VISIBLE);
        paymentInfoGroupTwo.setVisibility(View.VISIBLE);
        paymentCard.setClickable(false);
        // When the account is past due, this replaces daysTillDueText with the past-due label, and
        // the due-date description below then reads that label.
        bindPastDueIcon(paymentState, account.isPastDue());

        // Each description joins the label's current content description with the value text. The
        // overlays make a screen reader speak a label and its value as one item.
        String accessibleBalance = String.format("%s %s", accountBalanceLabel.getContentDescription(), accountBalanceText.getText());
        balanceAccessibilityOverlay.setContentDescription(accessibleBalance);
        String accessibleDueDate = String.format("%s %s", paymentDueLabel.getContentDescription(), daysTillDueText.getText());
        dueDateAccessibilityOverlay.setContentDescription(accessibleDueDate);

        // Runs again after the account is bound, so the credit-limit link reflects the listener's
        // current availability answer.
        bindCreditLimitIncrease(paymentState);
    }

    /**
     * Passes the data to the progress view and then reveals the progress view, caret and
     * disclaimer. The retry button ends GONE and the card becomes tappable.
     */
    public void showRewardsProgress(RewardsProgressView.ProgressData rewardsResponse) {
        rewardsProgress.setVisibility(View.GONE);
        rewardsRetryButton.setVisibility(View.INVISIBLE);
        rewardsErrorText.setVisibility(View.INVISIBLE);
        rewardsCardLabel.setVisibility(View.VISIBLE);
        rewardsProgressView.setProgress(rewardsResponse);
        rewardsProgressView.setVisibility(View.VISIBLE);
        rewardsCaret.setVisibility(View.VISIBLE);
        rewardsCardDisclaimer.setVisibility(View.VISIBLE);
        rewardsRetryButton.setVisibility(View.GONE);
        rewardsCard.setClickable(true);
    }

    /**
     * Setting a click listener also makes the card clickable again after the loading or error
     * state turned that off, and it replaces any earlier listener.
     */
    public void showShopPointsAmount(String shopColleaguePoints) {
        shopPointsAmountText.setText(shopColleaguePoints);
        shopPointsProgress.setVisibility(View.GONE);
        shopPointsErrorText.setVisibility(View.INVISIBLE);
        shopPointsAmountText.setVisibility(View.VISIBLE);
        shopPointsDescText.setVisibility(View.VISIBLE);
        shopPointsFooterText.setVisibility(View.VISIBLE);
        shopPointsCaret.setVisibility(View.VISIBLE);
        swpCard.setOnClickListener(view -> accountListener.onShopPointsCardClicked());
        AppUtils.setAccessibilityButtonRole(swpCard);
    }

    /**
     * The list must not be null. An empty list shows the empty-state message instead of rows, and
     * either way the activity card becomes clickable.
     */
    public void showActivityMessages(List<Transaction> transactions, StyleService paymentState) {
        activityProgress.setVisibility(View.GONE);
        activityRetryButton.setVisibility(View.GONE);
        activityErrorText.setVisibility(View.GONE);
        // Clearing first means a repeated call replaces the rows instead of appending a second
        // copy.
        activityMessageContainer.removeAllViews();

        if (transactions.size() > 0) {
            activityMessageText.setVisibility(View.GONE);
            activityMessageContainer.setVisibility(View.VISIBLE);

            activityMessageContainer.setOnClickListener(view -> accountListener.onActivityClicked());

            Iterator<Transaction> iterator = transactions.iterator();
            while (iterator.hasNext()) {
                ActivityItemView itemView = new ActivityItemView(getContext());
                itemView.applyStyle(paymentState);
                Transaction transaction = iterator.next();
                // The index passed is the number of rows already added, so three transactions are
                // bound at 0, 1 and 2.
                itemView.bind(transaction, activityMessageContainer.getChildCount(), paymentState);
                activityMessageContainer.addView(itemView);
                // Checked after next(), so only the final row is marked as last. A one-item list
                // marks its only row.
                if (!iterator.hasNext()) {
                    itemView.markAsLast();
                }
            }
        } else {
            activityMessageText.setVisibility(View.VISIBLE);
            activityMessageContainer.setVisibility(View.GONE);
        }

        // Sets clickability and the chevron back after the loading and error states removed them.
        setActivityCardClickable(true);
    }

    public void setActivateCardVisible(boolean isActivateCard) {
        if (isActivateCard) {
            activateCardView.setVisibility(View.VISIBLE);
            activateCardView.setOnClickListener(view -> accountListener.onActivateCardClicked());
        } else {
            activateCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Cash-back accounts go to the cash-back summary handler, and every other reward type,
     * including null, goes to the rewards card's error state with the given title.
     */
    public void showRewardsOrErrorState(RewardType rewardType, String errorTitle) {
        if (rewardType == RewardType.CASH_BACK) {
            showCashBackRewardsLoading();
        } else {
            showRewardsError(errorTitle);
        }
    }

    /**
     * Like showRewardsOrErrorState, this routes cash-back accounts to the cash-back summary
     * presenter and every other reward type, including null, to the rewards card.
     */
    public void showRewardsOrLoadingState(RewardType rewardType) {
        if (rewardType == RewardType.CASH_BACK) {
            showCashBackRewardsError();
        } else {
            showRewardsLoading();
        }
    }

    /**
     * The alert shows only when the stored card state is frozen and the feature flag is on.
     * Otherwise it is hidden, and its earlier click listener is left in place.
     */
    public void bindFreezeAlert(PlugInManager sypiContext, boolean isFreezeCardEnabled) {
        // Refreshes the active view before the frozen check, whatever the outcome of that check.
        sypiContext.getActiveView().refresh();

        if (sypiContext.getStorage().isCardFrozen() && isFreezeCardEnabled) {
            freezeAlertView.setOnClickListener(v -> accountListener.onFreezeAlertClicked());
            freezeAlertView.setVisibility(View.VISIBLE);
        } else {
            freezeAlertView.setVisibility(View.GONE);
        }
    }

    /**
     * Assigns every view field from the inflated layout and ends by setting up the bottom sheet.
     * It must run before any bind, show or listener method here.
     */
    public final void bindViews() {
        this.upperLayout = this.findViewById(R.id.upperLayout);
        this.upperLayoutMask = this.findViewById(R.id.upperLayoutMask);
        this.bottomSheet = this.findViewById(R.id.bottomSheet);
        this.lowerLayoutMask = this.findViewById(R.id.lowerLayoutMask);
        this.digitalCardFab = this.findViewById(R.id.fabDigitalCard);
        this.creditCardImage = this.findViewById(R.id.ivCreditCard);
        this.greetingText = this.findViewById(R.id.tvGreeting);
        this.switchCardButton = this.findViewById(R.id.tvSwitchCard);
        this.accountEndingText = this.findViewById(R.id.tvAccountEnding);
        this.minimumDueText = this.findViewById(R.id.tvMinimumDue);
        this.daysTillDueText = this.findViewById(R.id.tvDaysTillDue);
        this.balanceAccessibilityOverlay = this.findViewById(R.id.balanceAccessibilityOverlay);
        this.dueDateAccessibilityOverlay = this.findViewById(R.id.dueDateAccessibilityOverlay);
        this.accountBalanceText = this.findViewById(R.id.tvAccountBalance);
        this.availableBalanceText = this.findViewById(R.id.tvAvailableBalance);
        this.paymentCard = this.findViewById(R.id.paymentCard);
        this.activityCard = this.findViewById(R.id.activityCard);
        this.activityCardDivider = this.findViewById(R.id.activity_card_divider);
        this.activityMessageContainer = this.findViewById(R.id.activityMessage);
        this.swpCard = this.findViewById(R.id.swpCard);
        this.activityMessageText = this.findViewById(R.id.tvActivityMessage);
        this.shopPointsErrorText = this.findViewById(R.id.tvShopPointsError);
        this.shopPointsAmountText = this.findViewById(R.id.tvShopPointsAmount);
        this.shopPointsDescText = this.findViewById(R.id.tvShopPointsDesc);
        this.shopPointsFooterText = this.findViewById(R.id.tvShopPointsFooter);
        this.shopPointsCaret = this.findViewById(R.id.ivShopPointsCaret);
        this.makePaymentButton = this.findViewById(R.id.btnMakePayment);
        this.accountBalanceLabel = this.findViewById(R.id.tvAccountBalanceLabel);
        this.paymentDueLabel = this.findViewById(R.id.tvPaymentDueLabel);
        this.activityLabel = this.findViewById(R.id.tvActivityLabel);
        this.shopPointsLabel = this.findViewById(R.id.tvShopPointsLabel);
        this.paymentCardErrorText = this.findViewById(R.id.tvPaymentCardError);
        this.autoPayPrefixText = this.findViewById(R.id.tvAutoPayPrefix);
        this.autoPayStatusText = this.findViewById(R.id.tvAutoPayStatus);
        this.enrollAutoPayText = this.findViewById(R.id.tvEnrollAutoPay);
        this.autoPayDot = this.findViewById(R.id.ivAutoPayDot);
        this.currentBalanceDisclaimerText = this.findViewById(R.id.tvCurrentBalanceDisclaimer);
        this.requestCreditLimitIncreaseText = this.findViewById(R.id.tvRequestCreditLimitIncrease);
        this.enrollAutoPayGroup = this.findViewById(R.id.enrollAutoPayGroup);
        this.paymentInfoGroupOne = this.findViewById(R.id.paymentInfoGroupOne);
        this.paymentInfoGroupTwo = this.findViewById(R.id.paymentInfoGroupTwo);
        this.paymentErrorGroup = this.findViewById(R.id.paymentErrorGroup);
        this.paymentCardProgress = this.findViewById(R.id.paymentCardProgressView);
        this.statementGroup = this.findViewById(R.id.groupViewStatement);
        this.paymentRetryButton = this.findViewById(R.id.tvPaymentRetry);
        this.shopPointsRetryButton = this.findViewById(R.id.tvShopPointsRetry);
        this.shopPointsProgress = this.findViewById(R.id.shopPointsLoadingProgressView);
        this.pastDueIcon = this.findViewById(R.id.ivPastDueIcon);
        this.activityErrorText = this.findViewById(R.id.tvActivityError);
        this.activityRetryButton = this.findViewById(R.id.tvActivityRetry);
        this.activityProgress = this.findViewById(R.id.activityProgressView);
        // The footer is wrapped in a helper rather than stored as the bare view, so its show and
        // hide logic lives in PaperlessCardFooter.
        this.paperlessFooter = new PaperlessCardFooter((ViewGroup) findViewById(R.id.paperlessCardFooter));
        this.paperlessCaret = this.findViewById(R.id.ivPaperlessCaret);
        this.viewStatementsLink = this.findViewById(R.id.tvViewStatementsLink);
        this.freezeAlertView = this.findViewById(R.id.freezeAlertView);
        this.activateCardView = this.findViewById(R.id.activateCard);
        this.statusCardView = this.findViewById(R.id.statusCard);
        this.rewardsCard = this.findViewById(R.id.rewardsCard);
        this.rewardsCardLabel = this.findViewById(R.id.tvRewardsCardLabel);
        this.rewardsCaret = this.findViewById(R.id.rewardsCardCaret);
        this.rewardsProgressView = this.findViewById(R.id.rewardsProgressViewGroup);
        this.rewardsProgress = this.findViewById(R.id.rewardsCardLoadingProgressView);
        this.rewardsCardDisclaimer = this.findViewById(R.id.tvRewardsCardDisclaimer);
        this.rewardsErrorText = this.findViewById(R.id.tvRewardsCardError);
        this.rewardsRetryButton = this.findViewById(R.id.rewardsCardRetry);
        this.cashBackRewardLayout = this.findViewById(R.id.cashBackRewardLayout);
        this.cashBackRewardsCard = this.findViewById(R.id.cashBackRewardsCard);
        // Kept last because the sheet callback and the peek-height listener use bottomSheet,
        // upperLayout and the upper-area text views assigned above.
        this.setupBottomSheet();
    }
}
