/*
 * Binds a UI component's amount, kept in cents in its view data, to an input box that works in
 * whole dollars. setDollars multiplies by 100 and getDollarAmount divides back. notifyListener and
 * resetDefaults use the optional CheckboxGroup in listener2, and its checked state decides how the
 * field resets.
 */
package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

import com.obrito.plugin.more.pn.networking.data.UiComponent;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class CurrencyInputComponent
    extends ComponentBinding {

    public CheckboxGroup listener2;

    public CurrencyInputComponent(UiComponent component, View view) {
        super(component, view);
    }

    //we limit input so dollar values can have no cents
    public void setDollars(int amount) {
        // Stores cents, so 25 becomes 2500; int overflow wraps for amounts above 21474836.
        component.viewData.amountInCents = amount * 100;
    }

    public int getAmount() {
        // Unboxes the Integer, so a null amountInCents throws NullPointerException here.
        return getDollarAmount();
    }

    public void notifyListener() {
        if (listener2 != null) {
            listener2.onChildChanged(this);
        }
    }

    public boolean hasChanged() {
        return !component.viewData.amountInCents.equals(component.value);
    }

    public Integer getDollarAmount() {
        Integer amountInCents = component.viewData.amountInCents;
        if(amountInCents == null){
            return null;
        }
        // Integer division truncates, so 2599 cents gives 25.
        return amountInCents / 100;
    }

    @Override
    public void resetDefaults() {
        // With a group present and unchecked, the value becomes 0 and the box shows "$0". With no
        // group, or a checked one, the base reset runs.
        if (listener2 != null && !listener2.component.viewData.checked) {
            component.value = 0;
            SyfEditText etBox = getInputBox();
            if (etBox != null) {
                etBox.setText("$0");
            }
        } else {
            super.resetDefaults();
        }

    }

    public SyfEditText getInputBox() {
        // Requires inputboxLayout with the SyfEditText as its second child.
        return view == null ? null :
                (SyfEditText) ((ViewGroup) view.findViewById(R.id.inputboxLayout)).getChildAt(1);
    }

    public void setInputText(String text) {
        ((InputViewData) component.viewData).inputText = text;
    }

    public String getInputText() {
        return ((InputViewData) component.viewData).inputText;
    }
}
