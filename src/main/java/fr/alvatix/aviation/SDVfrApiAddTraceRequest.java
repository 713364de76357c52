/*
 * Request body for trace/save, which Gson serializes to the JSON fields crc, points and secret.
 * The fields are filled through setters after construction; any left unset stay null, and default
 * Gson leaves them out of the JSON.
 */
package fr.alvatix.aviation;

import java.util.List;

import com.google.gson.annotations.SerializedName;

class SDVfrApiAddTraceRequest {
    @SerializedName("crc")
    private String crc;
    @SerializedName("points")
    private List<SDVfrApiTracePoint> points;
    @SerializedName("secret")
    private String secret;

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setPoints(List<SDVfrApiTracePoint> points) {
        this.points = points;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
