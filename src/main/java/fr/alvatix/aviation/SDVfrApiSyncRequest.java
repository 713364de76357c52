package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sync body: the API secret, the device, and every local aircraft and navigation with its server
 * id, local id, version, tag and XML (Aircraft and Navigation carry their own JSON keys).
 */
class SDVfrApiSyncRequest {
    @SerializedName("secret")
    private final String secret;
    @SerializedName("device")
    private final String device;
    @SerializedName("aircrafts")
    private final List<Aircraft> aircrafts;
    @SerializedName("navigations")
    private final List<Navigation> navigations;

    public SDVfrApiSyncRequest(String secret, String device, List<Aircraft> aircrafts, List<Navigation> navigations) {
        this.secret = secret;
        this.device = device;
        this.aircrafts = aircrafts;
        this.navigations = navigations;
    }
}
