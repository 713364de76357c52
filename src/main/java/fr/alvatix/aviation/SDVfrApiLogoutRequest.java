/*
 * Immutable JSON body for security/logout that holds the secret and the device value sent with the
 * call.
 */
package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

class SDVfrApiLogoutRequest {
    @SerializedName("secret")
    private final String secret;
    @SerializedName("device")
    private final String device;

    public SDVfrApiLogoutRequest(String secret, String device) {
        this.secret = secret;
        this.device = device;
    }
}
