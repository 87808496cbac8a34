/*
 * Turns a list of server UI components into views appended to one LinearLayout, recording a
 * binding for each recognised component under its lower-cased type. Rendering is recursive:
 * screens and toggles render their children into the same root, so the layout is flat. Toggles
 * also pass themselves as parent to their children. An input with a parent is wired through
 * CurrencyFieldBinder. A top-level input just shows its amount. Each toggle's checkbox then
 * enables or disables its inputs and reports changes to the listener set beforehand.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obrito.plugin.more.pn.networking.data.UiComponent;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the alert settings views from the server's component tree and keeps the bindings it
 * made, grouped by component type. A toggle's amount inputs are rendered under it and linked to
 * it, so the amount is only asked for while the toggle is on.
 */
public class ComponentRenderer {

    public static final String TYPE_SCREEN = "screen";
    public static final String TYPE_LABEL = "label";
    public static final String TYPE_TOGGLE = "togglebutton";
    public static final String TYPE_INPUT = "inputbox";
    public static final String TYPE_FOOTER = "footerbutton";

    /**
     * This is keyed by the lower-cased type string, and each list keeps render order; render
     * clears it.
     */
    public final Map<String, List<ComponentBinding>> bindings = new HashMap<>();
    /**
     * Each toggle group takes this listener when it is created, so setListener must be called
     * before render.
     */
    public ComponentListener listener;

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    /**
     * Bindings of the given type in render order; an empty list when there are none.
     */
    public List getComponents(String type) {
        List<ComponentBinding> found = bindings.get(type);
        // An existing list is the live map entry, while the empty fallback is a new list that is
        // not stored.
        return found == null ? new ArrayList<>() : found;
    }

    /**
     * Unknown types are skipped together with their children.
     */
    public void render(LinearLayout root, List components) {
        // Views and bindings are cleared first, so rendering twice does not duplicate either.
        root.removeAllViews();
        bindings.clear();
        for (Object component : components) {
            renderComponent(root, (UiComponent) component, null);
        }
    }

    public final void renderComponent(LinearLayout root, UiComponent component, CheckboxGroup parent) {
        // A component with no type is skipped, and so are its children.
        if (component == null || component.type == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        // Lower-casing lets types such as "ToggleButton" match the constants.
        String type = component.type.toLowerCase();
        switch (type) {
            case TYPE_SCREEN: {
                component.updateDefaultValues();
                add(type, new ComponentBinding(component, root));
                // Children of a screen get a null parent, so their inputs are not linked to any
                // toggle.
                for (UiComponent child : component.getChildren()) {
                    renderComponent(root, child, null);
                }
                break;
            }
            case TYPE_LABEL: {
                component.updateDefaultValues();
                TextView label = (TextView) inflater.inflate(R.layout.sypi_alerts_label_item, root, false);
                label.setText(component.data.content);
                root.addView(label);
                add(type, new ComponentBinding(component, label));
                break;
            }
            case TYPE_TOGGLE: {
                component.updateDefaultValues();
                View view = inflater.inflate(R.layout.sypi_alerts_toggle_item, root, false);
                ((TextView) view.findViewById(R.id.tvTitle)).setText(component.data.content);
                root.addView(view);
                CheckboxGroup group = new CheckboxGroup(component, view);
                group.setListener(listener);
                add(type, group);
                for (UiComponent child : component.getChildren()) {
                    // Inputs rendered here receive this group as parent and are bound through
                    // CurrencyFieldBinder.
                    renderComponent(root, child, group);
                }
                // This runs after the child loop, so the children have been rendered before their
                // enabled state is set.
                bindToggle(group);
                break;
            }
            case TYPE_INPUT: {
                // Each render gives the input a fresh InputViewData, replacing any from an earlier
                // render.
                component.viewData = new InputViewData();
                component.updateDefaultValues();
                View view = inflater.inflate(R.layout.sypi_alerts_input_item, root, false);
                ((TextView) view.findViewById(R.id.tvTitle)).setText(component.data.content);
                root.addView(view);
                CurrencyInputComponent input = new CurrencyInputComponent(component, view);
                add(type, input);
                if (parent != null) {
                    new CurrencyFieldBinder(input, parent).bind();
                } else {
                    SyfEditText box = input.getInputBox();
                    // A top-level input shows its amount as whole dollars and is not tied to any
                    // toggle.
                    box.setText(AppUtils.formatWholeDollars(input.getAmount()));
                }
                break;
            }
            case TYPE_FOOTER: {
                component.updateDefaultValues();
                View view = inflater.inflate(R.layout.sypi_alerts_footer_item, root, false);
                ((TextView) view.findViewById(R.id.btnSave)).setText(component.data.content);
                root.addView(view);
                add(type, new ComponentBinding(component, view));
                break;
            }
            // For an unknown type nothing is added, and its children are not visited.
            default:
                break;
        }
    }

    /**
     * The box shows the toggle state; ticking it enables the amounts under it, and every change is
     * reported to the listener.
     */
    public final void bindToggle(CheckboxGroup group) {
        AppCompatCheckBox checkBox = group.getCheckBox();
        // The initial state is applied before the change listener is attached, so setting it does
        // not call notifyParent.
        checkBox.setChecked(group.isChecked());
        setChildrenEnabled(group, group.isChecked());
        // On every tick or untick, the group's state is updated, the amount boxes follow it, and
        // the parent is notified.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            group.setChecked(checked);
            setChildrenEnabled(group, checked);
            group.notifyParent();
        });
    }

    public final void setChildrenEnabled(CheckboxGroup group, boolean enabled) {
        for (Object child : group.children) {
            // Every child of a group must be a CurrencyInputComponent or this cast throws; a child
            // without an input box is skipped.
            SyfEditText box = ((CurrencyInputComponent) child).getInputBox();
            if (box != null) {
                box.setEnabled(enabled);
            }
        }
    }

    public final void add(String type, ComponentBinding binding) {
        List<ComponentBinding> list = bindings.get(type);
        // The list for a type is created the first time that type is added.
        if (list == null) {
            list = new ArrayList<>();
            bindings.put(type, list);
        }
        list.add(binding);
    }
}
