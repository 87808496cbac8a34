package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obrito.plugin.model.CreditAccount;
import com.obrito.plugin.utility.SypiLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers. Declaring it abstract keeps it from being instantiated directly.
 */
public abstract class AppUtils {
	/**
	 * Matches any character that is not a digit, a minus sign or a dot
	 */
	public static Pattern nonNumericPattern = Pattern.compile("[^-.\\d]");

	/**
	 * Holder of ISO date time format
	 */
	public static String isoDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	/**
	 * Holder for format long date format eg. May 2, 2018
	 */
	public static String longDateFormat = "MMM d, yyyy";
	
	/**
	 * Holder for format short date format eg. 05/02/2018
	 */
	public static String shortDateFormat = "MM/dd/yyyy";
	
	/**
	 * Holder for compact date format yyyyMMdd
	 */
	public static String compactDateFormat = "yyyyMMdd";
	
	
	/**
	 * Holder for US dollar currency pattern
	 */
	public static String currencyPattern = "$###,###,##0.00;-$###,###,###0.00";

	/**
	 * Checks to see if the device has google play services that are at least as recent as the current implementation
	 * @param context		Application context
	 * @return				true if google play is installed and up to date
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		// Any result other than SUCCESS counts as unavailable, such as missing, disabled or
		// needing an update.
		return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
	}

	/**
	 * Sets the views collection info for accessibility tagging components in a list
	 */
	public static void setAccessibilityCollectionInfo(final View view, final int rows, final int columns) {
		// Passed as the hierarchical flag, so the collection is always reported as flat.
		boolean collectionOrder = false;
		// A view holds one accessibility delegate, so this replaces any delegate set by the other
		// helpers here. They cannot be combined on one view.
		view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				// The default node info is filled first, and only the collection info is then
				// overridden.
				super.onInitializeAccessibilityNodeInfo(host, info);
				AccessibilityNodeInfoCompat nodeInfo = AccessibilityNodeInfoCompat.wrap(info);
				nodeInfo.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat
						.obtain(rows, columns, collectionOrder));
			}
		});
	}

	/**
	 * Sets the views collection item info for accessibility tagging components in a list
	 */
	public static void setAccessibilityCollectionItemInfo(final View view, final int row, final int index) {
		boolean selected = false;
		view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				AccessibilityNodeInfoCompat nodeInfo = AccessibilityNodeInfoCompat.wrap(info);
				// Each item spans exactly one row and one column, placed at row and index.
				nodeInfo.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat
						.obtain(row, 1, index, 1, selected));
			}
		});
	}

	/**
	 * Clears the class name and marks the view as selected for accessibility tagging
	 */
	public static void setAccessibilityEmptyClass(final View paramView) {
		paramView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View paramArg2, AccessibilityNodeInfo paramAccessibilityNodeInfo) {
				super.onInitializeAccessibilityNodeInfo(paramArg2, paramAccessibilityNodeInfo);
				// With an empty class name, accessibility services have no widget type to announce
				// for this view.
				paramAccessibilityNodeInfo.setClassName("");
				paramAccessibilityNodeInfo.setSelected(true);
			}
		});
	}

	/**
	 * Sets the accessibility role to be a button
	 */
	public static void setAccessibilityButtonRole(final View paramView) {
		paramView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View paramArg2, AccessibilityNodeInfo paramAccessibilityNodeInfo) {
				super.onInitializeAccessibilityNodeInfo(paramArg2, paramAccessibilityNodeInfo);
				// Services announce the view as a button whatever its real class is.
				paramAccessibilityNodeInfo.setClassName(Button.class.getName());
			}
		});
	}

	/**
	 * Gets the screen width and height as a pair
	 */
	public static Pair getScreenSize() {
		// Taken from the system resources, so this is the full display in pixels, not the current
		// window or dp.
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
		return new Pair(screenWidth, screenHeight);

	}

	/**
	 * Reformats a currency string by stripping its symbols and formatting the digits as cents eg. $1,234.00 => $1,234.00
	 */
	public static String formatCurrencyFromString(String currencyString) {
		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(currencyString)) return "";
		// Every digit left is read as cents, so the input needs exactly two decimals to keep its
		// value: "$1,234.00" -> 123400 -> "$1,234.00", but "$12.5" -> 125 -> "$1.25".
		String rawDigits = currencyString.replaceAll("[$,.]", "");
		if (TextUtils.isEmpty(rawDigits)) return "";
		try {
			return formatCents(Long.parseLong(rawDigits));
		} catch (Exception e) {
			SypiLog.logStackTrace(e);
		}
		// Reached when the stripped text is not a valid long, such as letters or overflow. It
		// returns null, unlike the empty string returned above.
		return null;
	}

	/**
	 * Formats the digits of a string as whole dollars eg. 1234 => $1,234
	 */
	public static String formatDigitsAsCurrency(String raw) {
		try {
			// Strips every non-digit, including sign and decimal point: "-12.50" -> 1250 ->
			// "$1,250". Null input, no digits, or a value above Integer.MAX_VALUE all end in the
			// catch and give "".
			int parsedDigits = Integer.parseInt(raw.replaceAll("\\D+",""));
			return formatWholeDollars(parsedDigits);
		} catch (Exception e) {
			SypiLog.logStackTrace(e);
		}
		return "";
	}

	/**
	 * Parses digits of a string
	 */
	public static int parseDigits(String raw) {
		int retVal = 0;
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		decimalFormat.applyPattern(currencyPattern);
		try {
			String stripRaw;
			if (raw != null) {
				// Keeps digits only: "$1,234.56" -> 123456. Null input or no digits gives 0, and
				// overflow is logged and gives 0.
				stripRaw = raw.replaceAll("\\D","");
				if (TextUtils.isEmpty(stripRaw)) {
					return 0;
				}
				retVal = Integer.parseInt(stripRaw);
			}
		} catch (Exception e) {
			SypiLog.logStackTrace(e);
		}
		return retVal;
	}

	/**
	 * Formats cents as currency
	 */
	public static String formatCentsAsCurrency(int cents) {
		Locale defaultLocale = Locale.US;
		// Locale is fixed to US, so grouping and decimal marks do not follow the device locale.
		final DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(defaultLocale);
		formatter.setCurrency(Currency.getInstance(defaultLocale));
		// In this pattern "$" is a literal character, not the currency symbol, so the output
		// always starts with "$". Negative values use the "-$" subpattern.
		formatter.applyPattern(currencyPattern);
		// 123456 cents -> 1234.56 -> "$1,234.56".
		return String.format(defaultLocale, "%s", formatter.format((double) cents/100));
	}

	/**
	 * Formats long integer cents as currency
	 */
	public static String formatCents(long cents) {
		Locale defaultLocale = Locale.US;
		final DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(defaultLocale);
		formatter.setCurrency(Currency.getInstance(defaultLocale));
		formatter.applyPattern(currencyPattern);
		// -5 cents -> "-$0.05". The long is converted to double before dividing.
		return String.format(defaultLocale, "%s", formatter.format((double) cents/100));
	}

	/**
	 * Formats integer without decimals eg. $1000
	 */
	public static String formatWholeDollars(int wholeDollars) {
		// Unlike the cents formatters, this uses the device locale for grouping, so 1234 may come
		// out as "$1.234" in some locales.
		return String.format(Locale.getDefault(), "$%s",NumberFormat.getNumberInstance().format(wholeDollars));
	}

	/**
	 * Extracts the first four digit group from a string
	 */
	public static String extractYear(String input) {
		// Returns the first run of four digits anywhere: "05/02/2018" -> "2018", "12345" ->
		// "1234". Returns "" when there is none.
		Matcher m = Pattern.compile("\\d{4}").matcher(input);
		if(m.find()) {
			return m.group();
		}
		return "";
	}

	/**
	 * Parses date with the given pattern
	 */
	public static Date parseDate(String date, String pattern) {
		Date formatedDate = null;
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
		// uses the default locale, so month names must be in the device language.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		try {
			// Parses from the start and may ignore trailing text. On failure it logs and returns
			// null.
			formatedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			SypiLog.e("", "Date parsing error. Input date: " + date + " Input pattern: " + pattern);
		}

		return formatedDate;
	}

	/**
	 * Parses date with the given pattern and using a specified locale
	 */
	public static Date parseDateWithLocale(String date, String pattern, Locale locale) {
		Date formatedDate = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);

		try {
			formatedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			SypiLog.e("", "Date parsing error. Input date: " + date + " Input pattern: " + pattern + "Input locale: " + locale.toString());
		}

		return formatedDate;
	}

	/**
	 * Formats date with the given pattern
	 */
	public static String formatDate(String dateString, Date date)  {
		String formattedDate = "";

		try {
			// The first argument is the pattern. A bad pattern or a null date gives "".
			formattedDate = new SimpleDateFormat(dateString, Locale.getDefault()).format(date);
		} catch (Exception e) {
			SypiLog.logStackTrace(e);
		}

		return formattedDate;
	}
	
	/**
	 * Parses with one pattern and formats with another: ("yyyyMMdd", "MM/dd/yyyy", "20180502") ->
	 * "05/02/2018". Any failure gives "".
	 */
	public static String reformatDate(String sourceFormat, String targetFormat, String dateString)  {
		String formattedDate = "";
		try {
			Date date = new SimpleDateFormat(sourceFormat, Locale.getDefault()).parse(dateString);
			formattedDate = new SimpleDateFormat(targetFormat, Locale.getDefault()).format(date);

		} catch (Exception e) {
			SypiLog.logStackTrace(e);
		}

		return formattedDate;
	}
	
	/**
	 * Finds the first match of a regex in a string
	 */
	public static String findMatch(String in, String regex) {
		// The regex is compiled on every call. Returns null when nothing matches.
		Matcher matcher = Pattern.compile(regex).matcher(in);
		if (matcher.find()) {
			return matcher.group(0);
		}
		return null;
	}

	/**
	 * Toggle keyboard for activity
	 */
	public static void toggleKeyboardFor(Activity activity) {

		InputMethodManager inputMethodManager = (InputMethodManager)
				activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		if (inputMethodManager != null) {
			// Toggles the keyboard, so it hides a keyboard that is already shown.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		}
	}

	/**
	 * Show the soft keyboard
	 */
	public static void showKeyboard(View v) {
		Activity activity = PlugInManager.getCurrentActivity();
		if (activity == null) return;
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null || imm != null) {
			imm.showSoftInput(v, 0);
		}
	}
	/**
	 * Posts a soft keyboard toggle to the view's message queue
	 */
	public static void toggleKeyboardAsync(final View listenerView) {
		// Posted so the toggle runs after the current message, for example after the focus request
		// in focusAndShowKeyboard.
		listenerView.post(new Runnable() {
			@Override
			public void run() {
				toggleKeyboard();
			}
		});
	}
	/**
	 * Toggles the soft keyboard of the current activity
	 */
	public static void toggleKeyboard() {
		Activity activity = PlugInManager.getCurrentActivity();
		if (activity == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	/**
	 * Hides the soft keyboard from the focused view, or from the given view if nothing has focus
	 * @param v		View
	 */
	public static void hideKeyboardFrom(View v) {
		Activity activity = PlugInManager.getCurrentActivity();
		if (activity == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The focused view's window token is preferred. The given view is used only when nothing
		// has focus.
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		} else if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * Hide soft keyboard
	 */
	public static void hideKeyboard() {
		hideKeyboardFrom(null);
	}
	
	/**
	 * Hide soft keyboard with current view
	 */
	public static void hideKeyboardCurrent() {
		hideKeyboardFromView(null);
	}
	
	/**
	 * Hides the soft keyboard from the focused view, or from the given view if nothing has focus
	 */
	public static void hideKeyboardFromView(View view) {
		Activity activity = PlugInManager.getCurrentActivity();
		if (activity == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		} else if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isOnOrAfter(Date startDate, Date endDate) {
		// True when endDate is the same instant as startDate or later. Either being null gives
		// false.
		return startDate != null && endDate != null && (startDate.equals(endDate) || endDate.after(startDate));
	}

	/**
	 * Capitalizes the first letter of a string
	 * @param in	Input to capitalize
	 * @return		Capitalized string
	 */
	public static String capitalize(String in) {
		if (in == null) {
			return null;
		} else if (in.isEmpty()) {
			return "";
		} else {
			in = in.toLowerCase();
			// Lowercases everything after the first letter, using the default locale: "hELLO
			// wORLD" -> "Hello world".
			return in.substring(0, 1).toUpperCase() + in.substring(1);
		}
	}

	/**
	 *  Determine if the device is a phone or tablet
	 */
	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.sypi_is_tablet);
	}

	/**
	 * Check if a network is active
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as disconnected.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isFeatureEnabled() {
		// Always true, so isFeatureEnabledFor depends only on Play Services.
		return true;
	}

	public static boolean isFeatureEnabledFor(Context context) {
		return isFeatureEnabled() && isPlayServicesAvailable(context);
	}

	/**
	 * Dials a phone number
	 */
	public static void dialPhone(String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place a call. A
		// missing current activity or a missing dialer is caught and logged.
		if (TextUtils.isEmpty(phoneNumber)) return;

		try {
			String uriToDial = "tel:" + phoneNumber;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uriToDial));
			PlugInManager.getCurrentActivity().startActivity(intent);
		} catch (Throwable t) {
			SypiLog.logStackTrace(t);
		}
	}

	public static void openUrl(String url) {
		if (TextUtils.isEmpty(url)) return;

		try {
			// A URL without a scheme may find no handler. That failure is caught and logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			PlugInManager.getCurrentActivity().startActivity(intent);
		} catch (Throwable t) {
			SypiLog.logStackTrace(t);
		}
	}

	/**
	 * Opens send email intent with address info pre-filled
	 */
	public static void sendEmail(String address) {
		if (TextUtils.isEmpty(address)) return;

		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
			PlugInManager.getCurrentActivity().startActivity(intent);
		} catch (Throwable t) {
			SypiLog.logStackTrace(t);
		}
	}

	/**
	 * Capitalizes the first letter of each space separated word and lower cases the rest
	 */
	public static String toTitleCase(String input) {
		if (input == null || input.isEmpty()) {
			return "";
		}

		if (input.length() == 1) {
			return input.toUpperCase();
		}

		StringBuffer titleCase = new StringBuffer(input.length());
		// Splits on single spaces, so a run of spaces makes empty words that add only a space.
		// Inner runs are kept and only the ends are trimmed: "jOHN  smith" -> "John  Smith".
		String[] words = input.split(" ");
		for (String word : words) {
			if (word.length() > 1) {
				titleCase.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
			} else {
				titleCase.append(word.toUpperCase());
			}
			titleCase.append(" ");
		}
		return titleCase.toString().trim();
	}

	/**
	 * Null, empty, non-integer or out-of-range input gives null. Surrounding spaces also make the
	 * parse fail.
	 */
	public static Integer parseIntOrNull(String raw) {
		Integer retVal = null;
		if (TextUtils.isEmpty(raw)) {
			return retVal;
		}
		try {
			retVal = Integer.parseInt(raw);
		} catch (NumberFormatException e) {
			// not a valid integer, leave null
		}
		return retVal;
	}

	/**
	 * Unparseable input becomes 0, so it cannot be told apart from "0".
	 */
	public static Integer parseIntOrZero(String raw) {
		Integer retVal = parseIntOrNull(raw);
		if (retVal == null) {
			retVal = 0;
		}
		return retVal;
	}

	public static void focusAndShowKeyboard(final View view) {
		// Focus is requested first so that the toggle posted afterwards acts on this view.
		view.requestFocus();
		toggleKeyboardAsync(view);
	}

	/**
	 * The configured product name of the current account's type; with no account loaded, the
	 * name configured for an empty type.
	 */
	public static String getProductName(PlugInManager plugIn) {
		CreditAccount account = plugIn.getIdleTimer().account;
		return plugIn.getProfileFlow().getProductName(account != null ? account.getAccountType() : "");
	}

	public static String getLocalizedString(PlugInManager plugIn) {
		String flow = plugIn.getProfileFlow().getConfigReader().getValue("flow");
		return plugIn.getProfileFlow().localize(flow);
	}
}
