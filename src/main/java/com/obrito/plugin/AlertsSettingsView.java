/*
 * Hosts a server-described settings form in a scrollable view: the fixed layout is inflated once,
 * then renderComponents draws the given component list into its inner linear layout and
 * loadComponents sorts the rendered bindings by kind into screen, label, checkbox, input-box and
 * footer-button holders. applyConfig renders and then styles those holders, and bindViews themes
 * the error container and its refresh button. Any exception while rendering or styling hides the
 * content and shows the error container instead. The presenter should be set before rendering,
 * because the renderer receives whatever listener is held at that moment. Save clicks run
 * validateInputs, and only a passing form reaches the presenter, which can then read the checkbox
 * and amount maps.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.more.pn.networking.data.UiComponent;
import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View for alerts components to be built upon
 */
public class AlertsSettingsView extends NestedScrollView {

    public static final String TAG = "yd";
    /**
     * Type keys passed to ComponentRenderer.getComponents to pick out each group of rendered
     * bindings.
     */
    private static final String KEY_SCREEN = "screen";
    private static final String KEY_FOOTER_BTN = "footerbutton";
    private static final String KEY_LABEL = "label";
    private static final String KEY_TOGGLE_BTN = "togglebutton";
    private static final String KEY_INPUT_BOX = "inputbox";

    public List componentsTree = new ArrayList<>();
    public String toolbarTitle = "";
    /**
     * Screen padding in dp as read from the screen component, in the order top, bottom, left,
     * right; it is applied only when exactly four values are present.
     */
    public List padding = new ArrayList<>();
    /**
     * Each list holds ComponentBinding objects. Checkbox entries are also cast to CheckboxGroup,
     * and input-box entries to CurrencyInputComponent.
     */
    public List labelComponents = new ArrayList<>();
    public List checkboxComponents = new ArrayList<>();
    public List inputBoxComponents = new ArrayList<>();
    public AppCompatButton saveButton;
    public View footerView;
    public AlertsSettingsPresenter listener;
    /**
     * Shown on every checked input box whose amount is empty or "$0".
     */
    public String amountErrorMessage = "Amount must be greater than $0";
    public AppCompatButton refreshButton;
    public String errorTitle;
    public String errorSubtitle;
    public TextView errorSubtitleView;
    public TextView errorTitleView;
    public View errorContainer;
    public View contentLayout;

    public AlertsSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Renders the components and applies the theme to them
     *
     * @param theme is the object that holds the config to style the components
     */
    public void applyConfig(StyleService theme, List componentsTree) {

        // load components into views
        renderComponents(theme, componentsTree);
        // A failed cast below, or a missing footer view, lands in the catch and switches to the
        // error state.
        try {
            Stylist stylist = theme.getStylist();
            // set the label components
            for (Object component : labelComponents) {
                // Label bindings render as TextViews; the component's content text doubles as the
                // accessibility description.
                TextView tvLabel = (TextView) ((ComponentBinding) component).getView();
                tvLabel.setContentDescription(((ComponentBinding) component).getComponent().data.content);
                stylist.styleLabel(tvLabel);
            }

            // set the checkbox components
            for (Object component : checkboxComponents) {
                // A checkbox binding's view holds a tvTitle label styled like the plain labels,
                // while the same object also exposes the checkbox itself.
                stylist.styleLabel((TextView) ((ComponentBinding) component).getView().findViewById(R.id.tvTitle));
                AppCompatCheckBox checkbox = ((CheckboxGroup) component).getCheckBox();
                stylist.styleCheckBox(checkbox);
                stylist.tintCompoundButtons(new CompoundButton[]{checkbox});
                checkbox.setContentDescription(((ComponentBinding) component).getComponent().data.content);
            }

            // set the input box components
            for (Object component : inputBoxComponents) {
                SyfEditText editText =
                    ((CurrencyInputComponent) component).getInputBox();
                // set the content description for accessibility
                if (editText.getEditText() != null) {
                    // The inner edit text can be absent, in which case only the styling below is
                    // applied.
                    editText
                        .getEditText()
                        .setContentDescription(((ComponentBinding) component).getComponent().data.content);
                }
                stylist.styleEditText(editText);
            }

            //set button
            stylist.styleButton(saveButton);
            // footerView is set only when a footer button was rendered; without one, this lookup
            // throws and the error state is shown.
            ProgressBar pb = footerView.findViewById(R.id.saveLoadingBar);
            stylist.styleProgressBar(pb);
        } catch (Exception e) {
            SypiLog.e(TAG, " Could not apply app-config to Alerts dynamic UI components, error: " + e.toString());
            showErrorState();
        }
    }

    /**
     * Accepts a list of components and renders them in the view
     *
     * @param componentsTree The list tree of components
     */
    public void renderComponents(StyleService theme, List componentsTree) {
        // This is the same R.id.layout view that initViews stores as contentLayout.
        LinearLayout linearLayout = findViewById(R.id.layout);
        ComponentRenderer render = new ComponentRenderer();
        // The renderer gets the listener held right now; a listener set later does not reach these
        // components.
        render.setListener(listener);
        // Keeps its own copy, which getComponentsDataTree later returns.
        this.componentsTree = new ArrayList<>(componentsTree);
        try {
            render.render(linearLayout, this.componentsTree);
            loadComponents(render);

            // Four values are required, so a list of 2 or 3 leaves the layout's current params
            // unchanged.
            if (!padding.isEmpty() && 4 == padding.size()) {
                FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Each entry must be an Integer; any other type throws a ClassCastException, which
                // is caught below.
                int top = (int) WebViewUtils.dpToPixels((int) padding.get(0));
                int bottom = (int) WebViewUtils.dpToPixels((int) padding.get(1));
                int left = (int) WebViewUtils.dpToPixels((int) padding.get(2));
                int right = (int) WebViewUtils.dpToPixels((int) padding.get(3));
                layoutParams.topMargin = top;
                layoutParams.bottomMargin = bottom;
                layoutParams.leftMargin = left;
                layoutParams.rightMargin = right;
                // Replaces the inner layout's params with match-parent FrameLayout params carrying
                // the converted margins.
                linearLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            SypiLog.e(TAG, " Could not render Alerts dynamic UI components, error: " + e.toString());
            showErrorState();
        }
    }

    /**
     * Validates the user inputs before passing to a service call
     */
    public final boolean validateInputs(){
        // Only input boxes whose linked toggle (listener2) is checked are required; unchecked or
        // unlinked boxes pass even when empty. For example, with two checked boxes holding "" and
        // "$5", only the first is flagged and the method returns false.
        boolean validated = true;
        for (Object component : inputBoxComponents){
            CurrencyInputComponent inputComponent =
                (CurrencyInputComponent) component;
            ComponentBinding codeProxy = inputComponent.listener2;
            if(codeProxy != null && codeProxy.getComponent().viewData.checked){
                SyfEditText editText =
                    inputComponent.getInputBox();
                String value = editText.getTextAsString();
                // Compared with the literal "$0", so any other non-empty text counts as filled.
                if(TextUtils.isEmpty(value) || value.equals("$0")){
                    editText.setError(amountErrorMessage);
                    inputComponent.setInputText(amountErrorMessage);
                    // The presenter is told once per failing box, so two empty checked boxes
                    // produce two calls.
                    listener.showError(amountErrorMessage);
                    validated = false;
                }
            }
        }
        return validated;
    }

    /**
     * Get a mapping dictionary for the Checkboxes' states
     */
    public HashMap<String, Boolean> getCheckBoxesData(){
        // Keyed by component key; when two components share a key, the later one overwrites the
        // earlier.
        HashMap<String, Boolean> checkboxesData = new HashMap<>();
        for (Object component : checkboxComponents){
            checkboxesData.put(((ComponentBinding) component).getComponent().key, ((ComponentBinding) component).getComponent().viewData.checked);
        }
        return checkboxesData;
    }

    /**
     * Get a mapping dictionary for the input Boxes' inputs
     */
    public HashMap<String, Integer> getInputBoxesData(){
        HashMap<String, Integer> inputBoxesData = new HashMap<>();
        for (Object component : inputBoxComponents){
            // Amounts are stored in cents as held in each component's view data.
            inputBoxesData.put(((ComponentBinding) component).getComponent().key, ((ComponentBinding) component).getComponent().viewData.amountInCents);
        }
        return inputBoxesData;
    }

    /**
     * Restores defaults on checkbox and input-box bindings only; labels, the screen title and
     * padding are left as they are.
     */
    public void refreshComponents(){
        for (Object component : checkboxComponents){
            ((ComponentBinding) component).resetDefaults();
        }

        for (Object component : inputBoxComponents){
            ((ComponentBinding) component).resetDefaults();
        }
    }

    /**
     * Get the current state of UI components
     */
    public List<UiComponent> getComponentsDataTree(){
        // Returns the list copied in renderComponents, not a fresh copy.
        return componentsTree;
    }

    /**
     * Mirrors showContent: exactly one of the content layout and the error container is visible.
     */
    public void showErrorState(){
        contentLayout.setVisibility(GONE);
        errorContainer.setVisibility(VISIBLE);
    }

    public void setCheckboxClickableState(boolean isClickable) {
        for (Object component : checkboxComponents) {
            ((CheckboxGroup) component).getCheckBox().setClickable(isClickable);
        }
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public void setListener(AlertsSettingsPresenter listener) {
        this.listener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        if (null != listener) {
            listener.onViewDetached();
        }
        super.onDetachedFromWindow();
    }

    public final void loadComponents(ComponentRenderer renderer) {
        // store the screen element
        List screenComponents = renderer.getComponents(KEY_SCREEN);
        // Only the first screen component is used, for both the toolbar title and the padding.
        if (screenComponents.size() > 0) {
            ComponentBinding componentBinding = (ComponentBinding) screenComponents.get(0);
            toolbarTitle = componentBinding.getComponent().data.content;
            // store padding of the screen element if available
            this.padding = new ArrayList<>(componentBinding.getComponent().data.padding);
        }

        // store the label elements
        List labelComponents = renderer.getComponents(KEY_LABEL);
        // Each group is replaced only when the new render produced entries, so a render without
        // labels keeps the previous label list.
        if (labelComponents.size() > 0) {
            this.labelComponents.clear();
            this.labelComponents = new ArrayList<>(labelComponents);
        }

        // store the button element and implement save operations
        List buttonComponents = renderer.getComponents(KEY_FOOTER_BTN);
        if (buttonComponents.size() > 0) {
            ComponentBinding componentBinding = (ComponentBinding) buttonComponents.get(0);
            footerView = componentBinding.getView();
            saveButton = footerView.findViewById(R.id.btnSave);
            // Validation runs on each click. The presenter is read at click time, so it must be
            // set by then.
            saveButton.setOnClickListener(v -> {
                boolean validated = validateInputs();
                if(validated){
                    listener.onSaveClicked();
                }
            });
        }

        // store the checkbox elements
        List checkboxComponents = renderer.getComponents(KEY_TOGGLE_BTN);
        if (checkboxComponents.size() > 0) {
            this.checkboxComponents.clear();
            this.checkboxComponents = new ArrayList<>(checkboxComponents);
        }

        // store the input box element
        List inputBoxComponents = renderer.getComponents(KEY_INPUT_BOX);
        if (inputBoxComponents.size() > 0) {
            this.inputBoxComponents.clear();
            this.inputBoxComponents = new ArrayList<>(inputBoxComponents);
        }
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout directly to this view, which is why the lookups below can
        // use findViewById on this.
        inflater
                .inflate(R.layout.sypi_notification_settings_sd, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the content to the viewport height when it is shorter than the screen.
        setFillViewport(true);
        contentLayout = findViewById(R.id.layout);
        errorContainer = findViewById(R.id.alertsErrorContainer);
        errorTitleView = findViewById(R.id.tvInfoBody);
        errorSubtitleView = findViewById(R.id.tvInfoBody2);
        refreshButton = findViewById(R.id.btnBodyErrorRefresh);
    }

    public void bindViews(StyleService theme) {
        Stylist toolbar = theme.getStylist();
        toolbar.styleBackground(this);
        toolbar.styleBodyText(errorTitleView);
        toolbar.styleBodyText(errorSubtitleView);
        // The error texts come from the theme under more/alertsSettings/save and are shown in the
        // error container.
        errorTitle = theme.getRef("more", "alertsSettings", "save", "errorTitle").getValue();
        errorSubtitle = theme.getRef("more", "alertsSettings", "save", "errorSubtitle").getValue();
        errorTitleView.setText(errorTitle);
        errorSubtitleView.setText(errorSubtitle);

        // Initialize theme for the refresh button
        theme.getRef("activity", "refreshButton").applyButtonPrimary(refreshButton);
        // mutate keeps the color filter from changing other users of the same shared drawable.
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_ic_refresh, null).mutate();
        icon.setColorFilter(toolbar.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        refreshButton.setTextColor(toolbar.getPrimaryColor());

        refreshButton.setOnClickListener(view -> {
            // The presenter is checked at click time, so taps before setListener do nothing.
            if (null != listener) {
                listener.onRefreshClicked();
            }
        });
    }

    public void showContent() {
        contentLayout.setVisibility(VISIBLE);
        errorContainer.setVisibility(GONE);
    }

    public void clearFocusOnInputs() {
        for (Object component : inputBoxComponents){
            View view = null;
            // Entries of any other type are skipped rather than cast.
            if (component instanceof CurrencyInputComponent) {
                CurrencyInputComponent inputComponent = (CurrencyInputComponent) component;
                view = inputComponent.getInputBox();
            }
            if(view != null) {
                view.clearFocus();
            }
        }
    }

    public void setSaveLoading(boolean loading) {
        // Requires a rendered footer button; footerView is null before loadComponents finds one.
        View view = footerView.findViewById(R.id.saveLoadingBar);
        if(loading) {
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(GONE);
        }
    }

    public void setSaveEnabled(boolean isEnabled){
        // No footer button was rendered, so there is nothing to enable or disable.
        if(null == saveButton){
            return;
        }
        saveButton.setEnabled(isEnabled);
    }
}
