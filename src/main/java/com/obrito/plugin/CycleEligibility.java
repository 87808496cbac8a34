/*
 * Reads a cycle's eligibility flags and effective due date from a JSON object once, at
 * construction. Each flag defaults to false when its key is missing, and the due date is null when
 * it cannot be parsed in the short date format.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CycleEligibility {

    /**
     * Instance field initialisers run before the constructor body, so this formatter is ready when
     * the constructor calls parseDate; it parses using the device's default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.shortDateFormat, Locale.getDefault());

    public final boolean enrollmentEligible;

    public final Date dueDate;

    public final boolean currentCycle;

    /**
     * This is the only mutable field, so setEligibleToModify can later override the parsed value.
     */
    public boolean eligibleToModify;

    public CycleEligibility(JsonObject data) {
        this.enrollmentEligible = JsonTool.getBoolean(data,
                "enrollment_eligible", Boolean.FALSE);
        this.currentCycle = JsonTool.getBoolean(data,
                "effective_current_cycle", Boolean.FALSE);
        this.dueDate = parseDate(JsonTool.getStringOrEmpty(data,
                "effective_due_date"));

        this.eligibleToModify = JsonTool.getBoolean(data,
                "eligible_to_modify", Boolean.FALSE);

    }

    public boolean isEnrollmentEligible() {
        return enrollmentEligible;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public boolean isEligibleToModify() {
        return eligibleToModify;
    }

    /**
     * Returns null when the text cannot be parsed. DateFormat.parse reads only a leading date, so
     * any trailing text after a valid date is ignored.
     */
    public final Date parseDate(String value) {
        Date result = null;
        try {
            result = dateFormat.parse(value);
        } catch (ParseException e) {
            // unparseable dates are treated as missing
        }
        return result;
    }

    public void setEligibleToModify(boolean eligible) {
        this.eligibleToModify = eligible;
    }
}
