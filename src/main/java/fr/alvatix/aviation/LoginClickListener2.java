/*
 * Submits the login form. On a click it hides the soft keyboard and trims the email field. If both
 * fields are non-empty, it shows a loading dialog and enqueues a login request carrying the build
 * hash, the device name and the messaging token. The response goes to LoginCallback, which is
 * given the view, the credentials, the handler, the password field and the progress dialog. Empty
 * input shows an alert instead and sends nothing.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class LoginClickListener2 implements View.OnClickListener {
    public final LoginView loginView;
    public final EditText emailField;
    public final EditText passwordField;
    public final Handler handler;

    public LoginClickListener2(LoginView loginView, EditText emailField, EditText passwordField, Handler handler) {
        this.loginView = loginView;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) loginView.getContext();
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The trimmed text is written back, so the field and the request agree. The password is
        // sent untrimmed.
        emailField.setText(emailField.getText().toString().trim());
        if (!emailField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
            ProgressDialog progressDialog = FileUtils.showLoadingDialog(loginView.getContext());
            String login = this.emailField.getText().toString();
            String password = this.passwordField.getText().toString();
            SDVfrApiLoginRequest loginRequest = new SDVfrApiLoginRequest(AppSettings.getInstance().buildHash, login, password, FileUtils.getDeviceName(), MyFirebaseMessagingService.token);
            // The call is enqueued rather than run inline, so onClick returns while the progress
            // dialog is still showing. What happens next is left to LoginCallback.
            SDVfrApiBuilder.getInstance().api().login(loginRequest)
                    .enqueue(new LoginCallback(loginView, login, password, handler, passwordField, progressDialog));
        } else {
            FileUtils.showAlert(R.string.lang_alert_label, loginView.getContext(), "Adresse Email ou mot de passe incorrect !");
        }
    }
}
