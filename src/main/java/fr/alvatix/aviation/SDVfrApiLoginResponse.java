/*
 * Login reply that Gson fills with the token and its expiredAt value; a field missing from the
 * JSON stays null or 0.
 */
package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

class SDVfrApiLoginResponse {
    @SerializedName("expiredAt")
    private long expiredAt;
    @SerializedName("token")
    private String token;

    public long getExpiredAt() {
        return expiredAt;
    }

    public String getToken() {
        return token;
    }
}
