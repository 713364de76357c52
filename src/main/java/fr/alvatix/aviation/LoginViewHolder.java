package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logout reply (POST security/logout). Once the server has answered, the account is forgotten on
 * this device (store, sync state, user data) and the login form comes back (CheckTask 14). A
 * network failure keeps the login and says so.
 */
public final class LoginViewHolder implements Callback<SDVfrApiLogoutResponse> {
    public final LoginView view;
    public final Handler handler;
    public final ProgressDialog progressDialog;

    public LoginViewHolder(LoginView view, Handler handler, ProgressDialog progressDialog) {
        this.view = view;
        this.handler = handler;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Call<SDVfrApiLogoutResponse> call, Response<SDVfrApiLogoutResponse> response) {
        EncryptedStore.getInstance().clear();
        UserDatabase.getInstance().resetSyncState();
        FileUtils.resetUserData();
        this.progressDialog.dismiss();
        this.handler.post(new CheckTask(14, this));
    }

    @Override
    public void onFailure(Call<SDVfrApiLogoutResponse> call, Throwable t) {
        this.progressDialog.dismiss();
        FileUtils.showAlert(R.string.dig_title_alert, this.view.getContext(), "Déconnexion impossible, vérifiez votre connexion à Internet.");
    }
}
