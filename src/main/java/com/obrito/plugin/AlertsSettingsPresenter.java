/*
 * createView reuses the cached component tree or calls loadAlerts. The view reports per-key
 * changes through onChange, which keeps the changes map and the save button in step. onSaveClicked
 * snapshots the checkbox and amount data and locks the screen with the saving flag. On success
 * onSaved copies the view data into the tree; on failure the save button is restored and a message
 * bar is shown. Each background reply is handled through postToUiThread.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.more.pn.networking.data.AlertsSsuiResponse;
import com.obrito.plugin.more.pn.networking.data.UiComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alert (notification) settings: loads the server-built screen with "get_alerts", renders it in
 * an AlertsSettingsView and sends the changed toggles and amounts with "set_alerts". Save is
 * enabled only while something differs from what the server holds.
 */
public class AlertsSettingsPresenter implements ViewProvider, ToolbarConfigurable, ComponentListener {

    public final PlugInManager sypi;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; each use checks it for
     * null.
     */
    public WeakReference<AlertsSettingsView> viewRef = new WeakReference<>(null);
    /**
     * The last tree the server sent; null until the first successful load.
     */
    public List<UiComponent> components;
    /**
     * Keys of the components whose value now differs from the server's.
     */
    public final Map<String, Boolean> changes = new HashMap<>();
    /**
     * True from the start of a save until its reply arrives; it blocks a second save and stops
     * onChange from re-enabling the button in the meantime.
     */
    public boolean saving = false;

    public AlertsSettingsPresenter(PlugInManager sypi) {
        this.sypi = sypi;
    }

    @Override
    public AlertsSettingsView createView(Context context) {
        // The previous view's listener is cleared so it stops reporting changes to this presenter.
        AlertsSettingsView old = viewRef.get();
        if (old != null) {
            old.setListener(null);
        }
        AlertsSettingsView view = new AlertsSettingsView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bindViews(sypi.getProfileFlow());
        sypi.getEventTracker().buildScreenView("alerts settings").send();

        // A recreated view reuses the loaded tree without a new request; only the first view, or a
        // view after failed loads, fetches.
        if (components == null) {
            loadAlerts();
        } else {
            showComponents(view, components);
        }
        return view;
    }

    /**
     * Fetches the screen in the background; the result is shown on the UI thread.
     */
    public final void loadAlerts() {
        sypi.getActiveView().showLoading();
        sypi.runInBackground(() -> {
            final AlertsSsuiResponse response = AlertsApi.fetchAlerts(sypi);
            sypi.postToUiThread(() -> {
                sypi.getActiveView().hideLoading();
                AlertsSettingsView view = viewRef.get();
                if (view == null) {
                    return;
                }
                // An empty tree counts as a failure, so the error state shows instead of a blank
                // screen, and components keeps the previous tree.
                if (response.isSuccess() && !response.getComponents().isEmpty()) {
                    components = response.getComponents();
                    showComponents(view, components);
                } else {
                    view.showErrorState();
                }
            });
        });
    }

    public final void showComponents(AlertsSettingsView view, List<UiComponent> tree) {
        // Freshly shown components match the server, so pending changes are cleared and save
        // starts disabled.
        changes.clear();
        view.showContent();
        view.applyConfig(sypi.getProfileFlow(), tree);
        view.setSaveEnabled(false);
        String title = view.getToolbarTitle();
        if (title != null && !title.isEmpty()) {
            sypi.getActiveView().getToolbarControl().setTitle(title);
        }
    }

    @Override
    public void onChange(String key, boolean changed) {
        // The map is used as a set: a key toggled back to its server value is removed, so
        // switching one toggle on and then off leaves changes empty and save disabled.
        if (changed) {
            changes.put(key, true);
        } else {
            changes.remove(key);
        }
        AlertsSettingsView view = viewRef.get();
        if (view != null && !saving) {
            view.setSaveEnabled(!changes.isEmpty());
        }
    }

    @Override
    public void onChange(ComponentBinding binding) {
        // Only checkbox groups are passed on, through notifyParent; other bindings are ignored.
        if (binding instanceof CheckboxGroup) {
            ((CheckboxGroup) binding).notifyParent();
        }
    }

    /**
     * Reached only after every checked alert has an amount above $0.
     */
    public void onSaveClicked() {
        final AlertsSettingsView view = viewRef.get();
        if (view == null || saving) {
            return;
        }
        sypi.getEventTracker().buildLabeledEvent("alerts settings", "save", "tap").send();
        view.clearFocusOnInputs();
        AppUtils.hideKeyboard();

        // Values are read before the inputs are locked, so the request carries the state at the
        // moment of the tap.
        final HashMap<String, Boolean> toggles = view.getCheckBoxesData();
        final HashMap<String, Integer> amounts = view.getInputBoxesData();
        saving = true;
        view.setSaveEnabled(false);
        view.setSaveLoading(true);
        view.setCheckboxClickableState(false);

        sypi.runInBackground(() -> {
            final ApiResponse response = ApiResponse.fromRequest(AlertsApi.buildSetAlertsRequest(sypi, toggles, amounts));
            sypi.postToUiThread(() -> {
                // Cleared first, so onChange and a new save work again even when the view is gone.
                saving = false;
                AlertsSettingsView current = viewRef.get();
                if (current != null) {
                    current.setSaveLoading(false);
                    current.setCheckboxClickableState(true);
                }
                // Only the exact status string "200" counts as success; any other code, including
                // another 2xx code, shows an error.
                if ("200".equals(response.getStatusCode())) {
                    onSaved(current);
                } else {
                    if (current != null) {
                        // Save is re-enabled only if changes remain, because onChange skipped
                        // updating the button while saving.
                        current.setSaveEnabled(!changes.isEmpty());
                    }
                    String message = response.getMessageText();
                    if (message == null || message.isEmpty()) {
                        message = sypi.getProfileFlow().getRef("more", "alertsSettings", "save", "errorTitle").getValue();
                    }
                    showError(message);
                }
            });
        });
    }

    /**
     * The saved values become the server values, so the screen starts unchanged again.
     */
    public final void onSaved(AlertsSettingsView view) {
        // Walks the whole tree. Components without view data are skipped, and a null amount keeps
        // the old value.
        for (UiComponent component : flatten(components, new ArrayList<>())) {
            if (component.viewData == null) {
                continue;
            }
            component.toggled = component.viewData.checked;
            if (component.viewData.amountInCents != null) {
                component.value = component.viewData.amountInCents;
            }
        }
        changes.clear();
        if (view != null) {
            view.setSaveEnabled(false);
        }
        sypi.getEventTracker().buildScreenView("alerts settings saved").send();
        sypi.getActiveView().showMessage(new MessageBar.MessageBarState(2,
                sypi.getProfileFlow().getRef("more", "alertsSettings", "save", "successMessage").getValue(),
                "alerts settings", "alerts settings saved successfully"));
    }

    /**
     * A pre-order walk that appends each component before its children and returns the given list;
     * a null tree or child list adds nothing. For a root A with children B and C, the result is A,
     * B, C.
     */
    public static List<UiComponent> flatten(List<UiComponent> tree, List<UiComponent> into) {
        if (tree == null) {
            return into;
        }
        for (UiComponent component : tree) {
            into.add(component);
            flatten(component.getChildren(), into);
        }
        return into;
    }

    public void showError(String message) {
        sypi.getActiveView().showMessage(new MessageBar.MessageBarState(1, message,
                "alerts settings", "alerts settings failure", null, message));
    }

    public void onRefreshClicked() {
        sypi.getEventTracker().buildLabeledEvent("alerts settings", "refresh", "tap").send();
        loadAlerts();
    }

    /**
     * The keyboard is closed when the screen goes away.
     */
    public void onViewDetached() {
        AppUtils.hideKeyboard();
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        AlertsSettingsView view = viewRef.get();
        // Before a view exists, or when the view has no title, the menu label from the config is
        // used.
        String title = view != null ? view.getToolbarTitle() : "";
        if (title == null || title.isEmpty()) {
            title = sypi.getProfileFlow().getRef("more", "menu", "alertsSettings").getValue();
        }
        config.setTitle(title);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
