package fr.alvatix.aviation;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of trace/traces: the traces the account holds on the server.
 */
class SDVfrApiTracesResponse {
    @SerializedName("traces")
    private List<SDVfrApiTrace> traces;

    public List<SDVfrApiTrace> getTraces() {
        return traces;
    }
}
