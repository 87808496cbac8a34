package com.obrito.plugin;

import android.content.Context;
import android.view.View;

/**
 * The login screen opened when a registration completes: the new user ID is recorded as the
 * registered one, so the form comes prefilled with it and the user only types the new password.
 */
public class LoginFlow extends LoginPresenter {

    public final String registeredUserId;
    public final boolean expedited;

    public LoginFlow(PlugInManager app, String userId, boolean expedited) {
        super(app);
        this.registeredUserId = userId;
        this.expedited = expedited;
        app.getRegistrationController().setUserId(userId);
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        if (view instanceof LoginFormView) {
            LoginFormView form = (LoginFormView) view;
            form.setUserEditText(registeredUserId);
            form.passwordInput.requestFocus();
        }
        app.getEventTracker()
                .buildScreenView(expedited ? "login after expedited registration" : "login after registration")
                .send();
        return view;
    }
}
