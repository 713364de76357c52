/*
 * Handles the result of an asynchronous login request made from a LoginView. A failure reaches
 * onFailure, which shows an alert and dismisses the progress dialog. A response reaches
 * onResponse, which on status 200 stores the credentials and token in the shared EncryptedStore
 * and posts a follow-up task to the handler; otherwise it shows an error alert, and in both cases
 * it then dismisses the dialog.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginCallback implements Callback {
    public final ProgressDialog progressDialog;
    public final String email;
    public final EditText passwordField;
    public final Handler target; // handler
    public final LoginView target1; // LoginView
    public final String password;
    /**
     * All values are captured when the request is made, so the callback reports to the same view,
     * clears the same password field and hides the same dialog that started the login.
     */
    public LoginCallback(LoginView instance, String email, String password, Handler handler, EditText passwordField, ProgressDialog dialog)
    {
        target1 = instance;
        this.email = email;
        this.password = password;
        this.target = handler;
        this.passwordField = passwordField;
        this.progressDialog = dialog;
    }

    @Override
    public final void onFailure(Call call, Throwable t)
    {
        FileUtils.showAlert(R.string.ALERT_TITLE_ERROR, this.target1.getContext(), "Impossible de contacter le serveur !");
        this.progressDialog.dismiss();
    }

    @Override
    public final void onResponse(Call call, Response response)
    {
        String email = this.email;
        View instance = this.target1;

        // On success
        try {
            // The body is read only for status 200. A 200 with an empty body stores nothing but
            // still takes the success branch below and posts CheckTask(15, this).
            if (response.code() == 200) {
                SDVfrApiLoginResponse login = (SDVfrApiLoginResponse) response.body();

                if (login != null) {
                    // We store the credentials and the authentication token
                    EncryptedStore credentials = EncryptedStore.getInstance();
                    credentials.username = email;
                    credentials.deviceId = this.password;
                    EncryptedStore session = EncryptedStore.getInstance();
                    session.accessToken = login.getToken();
                    session.expiry = login.getExpiredAt();
                    // CheckTask(13, ...) runs on its own thread, off the callback thread.
                    new Thread(new CheckTask(13, EncryptedStore.getInstance())).start();

                    SyncLog.logSync("Connexion avec " + email);
                }
            }


            if(200 == response.code())
            {
                // All is good
                this.target.post(new CheckTask(15, this));
            }
            else if(401 == response.code())//UNAUTHORIZED
            {
                // We grab and show the error message
                if (response.errorBody() != null)
                {
                    // This is reached only when an error body exists. A 401 without one shows no
                    // alert and keeps the password field; only the dialog is dismissed.
                    SDVfrApiError error = SDVfrApiErrorUtils.parseError(response);

                    // We check if the user reached the device limit
                    if (error.maxDeviceLimitReached())
                    {
                        FileUtils.showAlert(R.string.WARNING_TITLE, instance.getContext(), "Vous avez atteint le nombre maximum d'appareils pour ce compte. Vous pouvez révoquer un ancien appareil depuis votre compte sur notre site Internet.");
                    }
                    else
                        FileUtils.showAlert(R.string.WARNING_TITLE, instance.getContext(), "Adresse Email ou mot de passe incorrect !");

                    // We reset the password field
                    this.passwordField.setText("");
                }
            }
            else
                FileUtils.showAlert(R.string.ALERT_TITLE_ERROR, instance.getContext(), "Erreur inattendue (Code " + response.code() + ") !");
        }
        catch (Exception e) {
            // Any exception thrown while reading the response, storing the session or parsing the
            // error lands here and its message is shown to the user. Execution then continues on
            // to dismiss the progress dialog.
            FileUtils.showAlert(R.string.ALERT_TITLE_ERROR, instance.getContext(), "Erreur inattendue (Message " + e.getMessage() + ") !");
            e.printStackTrace();
        }

        // We hide the progress dialog
        this.progressDialog.dismiss();
    }

}
