/*
 * Immutable JSON body for security/login that sends the secret, the user's login and password, a
 * device value and an fcmToken.
 */
package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

class SDVfrApiLoginRequest {
    @SerializedName("secret")
    private final String secret;
    @SerializedName("login")
    private final String login;
    @SerializedName("password")
    private final String password;
    @SerializedName("device")
    private final String device;
    @SerializedName("fcmToken")
    private final String fcmToken;

    public SDVfrApiLoginRequest(String secret, String email, String password, String device, String fcmToken) {
        this.secret = secret;
        // The email argument is sent under the JSON key "login", so the body has no "email" field.
        this.login = email;
        this.password = password;
        this.device = device;
        this.fcmToken = fcmToken;
    }
}
