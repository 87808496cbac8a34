/*
 * Wraps a checkbox component and works out whether it, or the currency inputs nested under it,
 * differ from the server's value. It reports that through listener.onChange(key, changed). The
 * check state is in component.viewData.checked and the server value is in component.toggled.
 * Children are registered by CurrencyFieldBinder.bind.
 */
package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

import java.util.ArrayList;
import java.util.List;

public class CheckboxGroup extends ComponentBinding {
    public List children = new ArrayList();

    public CheckboxGroup(UiComponent root, View view) {
        super(root, view);
    }

    public boolean isChecked() {
        return component.viewData.checked;
    }

    public String getKey() {
        return component.key;
    }

    /**
     * Compares the current check state with the server value; checked true against toggled false
     * gives true.
     */
    public boolean isChangedFromServer() {
        return component.viewData.checked != component.toggled;
    }

    /**
     * With no children or an unchecked box, only the box's own change is reported. A checked box
     * that itself changed reports true. A checked box that matches the server defers to
     * refreshParentState, so edits in the child fields still count.
     */
    public void notifyParent() {
        if (listener == null) {
            return;
        }

        if (children.size() == 0) {
            listener.onChange(getKey(), isChangedFromServer());
            return;
        }

        boolean checked = component.viewData.checked;
        if (!checked) {
            listener.onChange(getKey(), isChangedFromServer());
        } else if (checked) {
            boolean childChanged = isChangedFromServer();
            if (!childChanged) {
                refreshParentState();
            } else {
                listener.onChange(getKey(), true);
            }
        }
    }

    public void addChild(CurrencyInputComponent child) {
        children.add(child);
    }

    public void notifyChanged() {
        if (listener == null) {
            return;
        }

        listener.onChange(this);
    }

    public void setChecked(boolean checked) {
        component.viewData.checked = checked;
    }

    /**
     * A child edit matters only while the box itself matches the server; otherwise the box's own
     * change already decides the result.
     */
    public void onChildChanged(CurrencyInputComponent child) {
        if (!isChangedFromServer()) {
            refreshParentState();
        }
    }

    /**
     * Reports true as soon as one child hasChanged, stopping the scan there; with no children it
     * reports false.
     */
    public void refreshParentState() {
        boolean changed = false;
        for (Object child : children) {
            if (((CurrencyInputComponent) child).hasChanged()) {
                changed = true;
                break;
            }
        }

        listener.onChange(getKey(), changed);
    }

    /**
     * Empty string when there are no children; otherwise the first child's dollar amount as text.
     */
    public String getFirstChildValue() {
        String value = "";
        if (children.size() > 0) {
            value = String.valueOf(((CurrencyInputComponent) children.get(0)).getDollarAmount());
        }
        return value;
    }

    /**
     * Assumes the checkbox is the first child of the checkboxLayout container; returns null only
     * when no view is bound.
     */
    public AppCompatCheckBox getCheckBox() {
        if (view == null) {
            return null;
        }

        ViewGroup root = (ViewGroup) view.findViewById(R.id.checkboxLayout);
        return (AppCompatCheckBox) root.getChildAt(0);
    }

}
