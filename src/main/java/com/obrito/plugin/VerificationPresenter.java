/*
 * Drives an identity check by either CVV plus date of birth or SSN plus ZIP, chosen once by
 * cvvMode. createView builds the view, keeps only a weak reference to it, and subscribes to the
 * event bus. onContinue logs the tap and calls submit, which reads and transforms the inputs,
 * hands the request to GpShopperSdk.execute, and posts handleResponse back through UiThreadUtil.
 * Subclasses supply the requests, result handlers and dismissal. An error dialog can fire
 * verification_dismiss, which onEvent turns into onDismiss.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public abstract class VerificationPresenter implements ViewProvider, EventBusHelper.EventSubscriber, ToolbarConfigurable {

	/**
	 * Starts empty, so the submit methods and handleResponse return early until createView has
	 * stored a view.
	 */
	public WeakReference<VerificationView> viewRef = new WeakReference<>(null);

	public final PlugInManager session;
	public final EligibilityService callback;
	public final boolean cvvMode;
	public final SelectionStore sectionRegistry;
	public AnalyticsTracker analytics;

	public VerificationPresenter(PlugInManager session, EligibilityService callback, boolean cvvMode) {
		this.session = session;
		this.callback = callback;
		this.cvvMode = cvvMode;
		this.analytics = session.getEventTracker();
		this.sectionRegistry = session.getNotificationHelper();
	}

	public abstract String getFlowName();

	public abstract String getDetailName();

	public void onCancel() {
		// For a flow named apply, the screen name is "apply navigation".
		String screenName = String.format("%s navigation", getFlowName());
		analytics.buildLabeledEvent(getDetailName(), screenName, "tap cancel").send();
		AppUtils.hideKeyboard();
		onDismiss();
	}

	public void onContinue() {
		String screenName = String.format("%s navigation", getFlowName());
		analytics.buildLabeledEvent(getDetailName(), screenName, "tap continue").send();
		// Read once at tap time and carried through the request, so the save decision in
		// handleResponse uses that state.
		boolean isBioPrefChangePending = BiometricPrefs.isOptinConfirmed();
		AppUtils.hideKeyboardFrom(viewRef.get());
		submit(isBioPrefChangePending);
	}

	public abstract void onDismiss();

	public abstract ApiResponse requestCvvVerification(boolean isBioPrefChangePending, String cvvNumber, String dateOfBirth);

	public abstract ApiResponse requestSsnVerification(boolean isBioPrefChangePending, String ssn, String zipCode);

	public abstract void onCvvResult(ApiResponse response);

	public abstract void onSsnResult(ApiResponse response);

	public void submit(boolean isBioPrefChangePending) {
		showProgress();
		if (cvvMode) {
			submitCvv(isBioPrefChangePending);
		} else {
			submitSsn(isBioPrefChangePending);
		}
	}

	public void submitSsn(boolean isBioPrefChangePending) {
		VerificationView view = viewRef.get();
		if (view == null) {
			return;
		}

		String ssn = view.getSsnInput().getEditText().getText().toString();
		ssn = session.getCredentialCipher().transform(ssn);
		String zip = view.getZipInput().getEditText().getText().toString();
		zip = session.getCredentialCipher().transform(zip);
		// These copies exist because the lambda can capture only effectively final locals, and ssn
		// and zip were reassigned.
		String finalSsn = ssn;
		String finalZip = zip;

		GpShopperSdk.execute(() -> {
			final ApiResponse response = requestSsnVerification(isBioPrefChangePending, finalSsn, finalZip);
			UiThreadUtil.post(() -> handleResponse(response, isBioPrefChangePending, finalSsn, finalZip));
		});
	}


	public void submitCvv(boolean isBioPrefChangePending) {
		VerificationView view = viewRef.get();
		if (view == null)
			return;

		String cvv = view.getCvvInput().getEditText().getText().toString();
		cvv = session.getCredentialCipher().transform(cvv);
		String dob;
		dob = view.getDobInput().getEditText().getText().toString();
		// Normalization runs before the cipher transform so subclasses can reshape the raw date;
		// the base normalizeInput returns it unchanged.
		dob = normalizeInput(dob);
		dob = session.getCredentialCipher().transform(dob);

		String finalCvv = cvv;
		String finalDob = dob;
		GpShopperSdk.execute(() -> {
			final ApiResponse response = requestCvvVerification(isBioPrefChangePending, finalCvv, finalDob);
			UiThreadUtil.post(() -> handleResponse(response, isBioPrefChangePending, finalCvv, finalDob));
		});
	}

	public String normalizeInput(String input) {
		return input;
	}

	@Override
	public boolean isFullWidth() {
		return false;
	}

	@Override
	public void configureToolbar(ToolbarControl control) {
		control.setIcon((Drawable) null);
	}

	public void showProgress() {
		session.getActiveView().showLoading();
	}

	public void hideProgress() {
		session.getActiveView().hideLoading();
	}

	@Override
	public void onEvent(Object eventAction, Object[] affectedValue) {
		if (eventAction != null && eventAction.equals("verification_dismiss")) {
			onDismiss();
		}
	}

	public VerificationView.VerificationTexts buildInputOptions() {
		StyleService profile = session.getProfileFlow();
		return VerificationView.loadTexts(profile);
	}

	public String getEventName() {
		// For a detail name X in CVV mode, this gives "X verify cvv".
		return String.format("%s verify %s", getDetailName(), cvvMode ? "cvv" : "ssn");
	}

	@Override
	public VerificationView createView(Context context) {
		VerificationView view = new VerificationView(context, this);
		viewRef = new WeakReference<>(view);
		view.bind(session.getProfileFlow(), buildInputOptions(), cvvMode);
		// Keeps the soft keyboard hidden on entry and pans the window rather than resizing it when
		// the keyboard opens.
		PlugInManager.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		EventBusHelper.subscribe(this);
		return view;
	}

	/**
	 * In CVV mode, ssn and zip carry the transformed CVV and date of birth.
	 */
	public void handleResponse(ApiResponse response, boolean isBioPrefChangePending, String ssn, String zip) {
		if (viewRef.get() == null) {
			return;
		}

		hideProgress();

		// Allowed sections from the response are recorded before the status is checked, so they
		// are kept on the error path too.
		sectionRegistry.addItems(JsonTool.getJsonArray(response.getRawJson(), "allowed_sections"));

		if (response.getStatusCodeValue() < 300 || response.getStatusCodeValue() >= 400) {
			handleError(response);
			return;
		}

		// Inputs are saved only when a biometric preference change was pending at tap time, and
		// only on the non-error path.
		if (isBioPrefChangePending) {
			callback.saveVerifiedInputs(cvvMode, ssn, zip);
		}

		if (cvvMode) {
			onCvvResult(response);
		} else {
			onSsnResult(response);
		}
	}

	public void handleError(ApiResponse response) {
		String defaultError = "Sorry, we were unable to complete your request at this time. Please try again.";
		if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
			session.getEventTracker().buildErrorScreenView(getEventName(), response.getMessageText());
			// The dialog receives verification_dismiss, which onEvent later maps to onDismiss.
			ErrorDialogs.showContactError(session.getEventTracker(), getEventName(), response.getCustomerServicePhone(), response.getMessageText(), "verification_dismiss");
		} else {
			// Without a support phone, the response message is shown, with defaultError passed as
			// the fallback.
			String error = response.getMessageOrDefault(defaultError);
			ErrorDialogs.showErrorMessage(session.getEventTracker(), getEventName(), error);
		}
	}
}
