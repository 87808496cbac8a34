/*
 * Decides whether to show the app feedback prompt and supplies small helpers for it.
 * shouldShowFeedback reads three numbers from the feedbackOptions constant and shows the prompt
 * only when the feature flag is on, a random sampling draw passes, the login count reaches a
 * threshold, and enough months have passed since the last dismissal. saveDismissDate and
 * getDismissDate write and read that dismissal date in preferences under
 * FEEDBACK_DISMISS_DATE_KEY, both with the dd-MM-yyyy pattern, which is what lets the two agree.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public abstract class FeedbackUtils {

    public static boolean shouldShowFeedback(PlugInManager app) {
        ConfigReader configReader = app.getProfileFlow().getConfigReader();

        String dismissmentPeriod = "feedbackOptions";
        // load from config
        int dismissment = 0;
        int requiredCards = 0;
        int samplingPercentage = 0;

        // The list is read as sampling percentage, required login count, then dismissal period in
        // months; with fewer than three entries all three stay 0, and a sampling value of 0 makes
        // passesSampling false, so the prompt is not shown.
        List<String> options = configReader.getStringList("constants", dismissmentPeriod);
        if (!options.isEmpty() && 3 <= options.size()) {
            samplingPercentage = ParseUtils.parseInt(options.get(0));
            requiredCards = ParseUtils.parseInt(options.get(1));
            dismissment = ParseUtils.parseInt(options.get(2));
        }

        // All four checks run before being combined, so every call makes a fresh random sampling
        // draw.
        boolean isFeatureEnabled = isFeedbackEnabled(app);
        boolean hasSamplingMatched = passesSampling(samplingPercentage);
        boolean isThresholdMet = hasEnoughCards(app, requiredCards);
        boolean isDismissmentPeriodExpired = isDismissExpired(dismissment);

        boolean shouldShowFeedback = isFeatureEnabled && hasSamplingMatched && isThresholdMet && isDismissmentPeriodExpired;
        return shouldShowFeedback;
    }

    /**
     * A missing or unparseable stored date counts as expired; a period of 0 or less passes for any
     * past dismissal.
     */
    public static boolean isDismissExpired(int periodInMonths) {
        Date dismissptionDate = getDismissDate();
        if (dismissptionDate == null) {
            return true;
        }
        return periodInMonths <= monthsBetween(dismissptionDate, new Date());
    }

    public static boolean isFeedbackEnabled(PlugInManager app) {
        if (app.getProfileFlow().getConfigReader() == null) {
            return false;
        }
        return app.getProfileFlow().getConfigReader().getBooleanOr("appFeedback", false);
    }

    public static void saveDismissDate() {
        SimpleDateFormat df =  new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String today = df.format(new Date());
        PrefsStore.edit().putString(FEEDBACK_DISMISS_DATE_KEY, today).apply();
    }

    /**
     * Integer division, e.g. a width of 1080 over 3 columns gives 360; fewer than one column
     * returns 0 instead of dividing by zero.
     */
    public static int columnWidth(ViewGroup parent, int columns) {
        if (columns < 1) {
            return 0;
        }
        return parent.getWidth()/columns;
    }

    public static String getSurveyId(PlugInManager app) {
        return app.getProfileFlow().getConfigReader().getStringAt("constants", "surveyId");
    }

    public static boolean passesSampling(int sampleSize) {
        // After the decrement, a draw from 0 to 99 passes when it is at most that value, so a
        // setting of 25 passes for 25 of 100 draws, 100 always passes, and 0, negatives or values
        // above 100 never pass.
        sampleSize--;
        if (0 <= sampleSize && 99>= sampleSize) {
            Random r = new Random();
            int shouldShow = r.nextInt(100);
            if (shouldShow <= sampleSize) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEnoughCards(PlugInManager app, int threshold) {
        // The threshold is compared against the navigator's login count.
        return threshold <= app.getNavigator().getLoginCount();
    }

    public static void showError(PlugInManager app, String message) {
        if (TextUtils.isEmpty(message)) {
            message = "There was an error processing your request";
        }

        AnalyticsOverlay.ConfirmDialogBuilder builder = new AnalyticsOverlay.ConfirmDialogBuilder(message, "OK");
        builder.setTitle("Error");
        app.getDataStore().showDialog(builder.build(), "");
    }

    public static Date getDismissDate() {
        String found = PrefsStore.getPreferences().getString(FEEDBACK_DISMISS_DATE_KEY, "");
        if (TextUtils.isEmpty(found)) {
            return null;
        }
        Date result = null;
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            result = df.parse(found);
        } catch (Exception e) {
            // carry on
        }
        return result;
    }

    /**
     * Counts calendar months and takes one off when the later date's day of month is smaller, e.g.
     * from the 15th of one month to the 14th two months later gives 1; the result is negative when
     * two comes before one.
     */
    public static int monthsBetween(Date one, Date two) {
        Calendar cal = new GregorianCalendar();

        cal.setTime(one);
        int month1 = cal.get(Calendar.YEAR) * 12 + (cal.get(Calendar.MONTH) + 1);
        int day1 = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(two);
        int month2 = cal.get(Calendar.YEAR) * 12 + (cal.get(Calendar.MONTH) + 1);
        int day2 = cal.get(Calendar.DAY_OF_MONTH);

        int difference = month2 - month1;
        if (day2 < day1) {
            difference--;
        }
        return difference;
    }

    static final String FEEDBACK_DISMISS_DATE_KEY = "feedback.dismiss.date";

}
