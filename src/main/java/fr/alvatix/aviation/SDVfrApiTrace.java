package fr.alvatix.aviation;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A trace stored on the server, known by its CRC; the points come only with trace/{crc}.
 */
class SDVfrApiTrace {
    @SerializedName("id")
    private Integer id;
    @SerializedName("crc")
    private String crc;
    @SerializedName("points")
    private List<SDVfrApiTracePoint> tracePoints;

    public Integer getId() {
        return id;
    }

    public String getCrc() {
        return crc;
    }

    public List<SDVfrApiTracePoint> getTracePoints() {
        return tracePoints;
    }
}
