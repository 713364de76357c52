/*
 * Error payload with a code and a message, which Gson reads from JSON; the logout and trace-save
 * replies extend it. Each of the three checks needs code "401" plus a keyword found in the
 * message, compared in lower case.
 */
package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

class SDVfrApiError {
    @SerializedName("code")
    private final String code;
    @SerializedName("message")
    private final String message;

    public SDVfrApiError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean badCredentials() {
        // For example, code "401" with message "Bad Credentials" gives true; a null code or
        // message throws NullPointerException.
        return code.equals("401") && message.toLowerCase().contains("credentials");
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        // Returns the message in lower case, while toString prints it as received.
        return message.toLowerCase();
    }

    public boolean maxDeviceLimitReached() {
        return code.equals("401") && message.toLowerCase().contains("device");
    }

    @Override
    public String toString() {
        return "SDVfrApiError{\"code\": " + this.code + ", \"message\": " + this.message + "}";
    }

    public boolean tokenInvalid() {
        return code.equals("401") && message.toLowerCase().contains("token");
    }
}
