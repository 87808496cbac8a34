package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The login form: user ID and password, log in and biometric log in, the saved user title with
 * "change username", the forgot user ID / reset password links, register, apply, terms and privacy.
 * Taps go to the {@link LoginPresenter}. {@link #validate()} refuses the form, before any request,
 * while the user ID or the password is empty.
 */
public class LoginFormView extends ConstraintLayout {

    public LoginPresenter listener;

    public View loginContent;
    public ImageView topBanner;
    public TextView userTitle;
    public TextView changeUsername;
    public EditText userIdInput;
    public EditText passwordInput;
    public Button loginButton;
    public Button biometricButton;
    public DeepLinkTextView deepLinks;
    public TextView forgotButton;
    public Button registerButton;
    public Button applyButton;
    public TextView termsButton;
    public TextView privacyButton;

    public String userIdError;
    public String passwordError;
    /**
     * Whether the last {@link #validate()} found the user ID or the password empty; shown by
     * {@link #showLoginError()}.
     */
    public boolean userIdInvalid;
    public boolean passwordInvalid;

    public LoginFormView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sypi_login_view, this, true);
        loginContent = findViewById(R.id.loginContent);
        topBanner = findViewById(R.id.ivTopBanner);
        userTitle = findViewById(R.id.tvUserTitle);
        changeUsername = findViewById(R.id.tvChangeUsername);
        userIdInput = findViewById(R.id.etUserId);
        passwordInput = findViewById(R.id.etPassword);
        loginButton = findViewById(R.id.btnLogin);
        biometricButton = findViewById(R.id.btnBiometricLogin);
        deepLinks = findViewById(R.id.tvDeepLinks);
        forgotButton = findViewById(R.id.tvForgot);
        registerButton = findViewById(R.id.btnRegister);
        applyButton = findViewById(R.id.btnApply);
        termsButton = findViewById(R.id.tvTerms);
        privacyButton = findViewById(R.id.tvPrivacy);

        userIdError = context.getString(R.string.sypi_login_user_id_required);
        passwordError = context.getString(R.string.sypi_login_password_required);
        setUserTitleVisible(false);
        setBiometricVisible(false);
        setListeners();
    }

    public final void setListeners() {
        loginButton.setOnClickListener(v -> {
            if (listener != null) listener.onLoginClicked();
        });
        biometricButton.setOnClickListener(v -> {
            if (listener != null) listener.showBiometricPrompt();
        });
        changeUsername.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChangeUsernameClicked();
                setUserTitleVisible(false);
            }
        });
        forgotButton.setOnClickListener(v -> {
            if (listener != null) listener.onForgotClicked(true);
        });
        registerButton.setOnClickListener(v -> {
            if (listener != null) listener.onRegisterClicked();
        });
        applyButton.setOnClickListener(v -> {
            if (listener != null) listener.onApplyClicked();
        });
        termsButton.setOnClickListener(v -> {
            if (listener != null) listener.onTermsClicked();
        });
        privacyButton.setOnClickListener(v -> {
            if (listener != null) listener.onPrivacyPolicyClicked();
        });
    }

    /**
     * Null detaches the form: taps then do nothing.
     */
    public void setListener(LoginPresenter listener) {
        this.listener = listener;
    }

    /**
     * Texts of the form from the "login" entries of the theme; an entry without text keeps the
     * layout's own word.
     */
    public void applyTheme(StyleService theme) {
        applyHint(theme, "userIdPlaceholder", userIdInput);
        applyHint(theme, "passwordPlaceholder", passwordInput);
        applyText(theme, "loginButton", loginButton);
        applyText(theme, "biometricButton", biometricButton);
        applyText(theme, "changeUsernameButton", changeUsername);
        applyText(theme, "forgotButton", forgotButton);
        applyText(theme, "registerButton", registerButton);
        applyText(theme, "applyButton", applyButton);
        applyText(theme, "termsButton", termsButton);
        applyText(theme, "privacyButton", privacyButton);
        String emptyUserId = entryText(theme, "userIdError");
        if (!TextUtils.isEmpty(emptyUserId)) userIdError = emptyUserId;
        String emptyPassword = entryText(theme, "passwordError");
        if (!TextUtils.isEmpty(emptyPassword)) passwordError = emptyPassword;
        deepLinks.setLinks(" | ", entryText(theme, "userIdLookupButton"),
                entryText(theme, "resetPasswordButton"));
    }

    public static String entryText(StyleService theme, String key) {
        try {
            String text = theme.getRef("login", key).getValue();
            return text == null ? "" : text;
        } catch (RuntimeException missing) {
            return "";
        }
    }

    public static void applyText(StyleService theme, String key, TextView view) {
        String text = entryText(theme, key);
        if (!TextUtils.isEmpty(text)) view.setText(text);
    }

    public static void applyHint(StyleService theme, String key, TextView view) {
        String text = entryText(theme, key);
        if (!TextUtils.isEmpty(text)) view.setHint(text);
    }

    /**
     * The typed user ID; while the saved user's title shows in place of an empty field, the title.
     */
    public String getUserId() {
        String userId = userIdInput.getText().toString().trim();
        if (userId.isEmpty() && userTitle.getVisibility() == View.VISIBLE) {
            return userTitle.getText().toString();
        }
        return userId;
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void setUserEditText(String userId) {
        userIdInput.setText(userId == null ? "" : userId);
        userIdInput.setError(null);
    }

    public void setPassword(String password) {
        passwordInput.setText(password == null ? "" : password);
    }

    /**
     * Checks the form before anything is sent: both fields must be filled in.
     *
     * @throws IllegalStateException naming the first empty field
     */
    public void validate() {
        userIdInvalid = TextUtils.isEmpty(getUserId());
        passwordInvalid = TextUtils.isEmpty(getPassword());
        userIdInput.setError(null);
        passwordInput.setError(null);
        if (userIdInvalid) {
            throw new IllegalStateException(userIdError);
        }
        if (passwordInvalid) {
            throw new IllegalStateException(passwordError);
        }
    }

    /**
     * Marks the fields the last validation refused and clears the password.
     */
    public void showLoginError() {
        if (userIdInvalid) {
            userIdInput.setError(userIdError);
            userIdInput.requestFocus();
        } else if (passwordInvalid) {
            passwordInput.setError(passwordError);
            passwordInput.requestFocus();
        }
        userIdInvalid = false;
        passwordInvalid = false;
        passwordInput.setText("");
    }

    public void setViewVisibility(boolean visible) {
        loginContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBiometricVisible(boolean visible) {
        biometricButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the user ID field (and its links) when the host does not let the user change it.
     */
    public void setUserIdHidden(boolean hidden) {
        userIdInput.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the saved user's title; the hidden user ID field takes the title, which the presenter
     * recognises and answers with the stored encrypted ID.
     */
    public void setUserTitle(String title) {
        userTitle.setText(title);
        if (TextUtils.isEmpty(getUserId())) {
            setUserEditText(title);
        }
    }

    /**
     * With a saved user title the user ID field gives way to the title, "change username" and
     * "Forgot?"; without one the field and the direct links show.
     */
    public void setUserTitleVisible(boolean visible) {
        userTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        changeUsername.setVisibility(visible ? View.VISIBLE : View.GONE);
        forgotButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        deepLinks.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            userIdInput.setVisibility(View.GONE);
        } else if (userIdInput.getVisibility() == View.GONE && TextUtils.isEmpty(getUserId())) {
            userIdInput.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getTopBanner() {
        return topBanner;
    }
}
