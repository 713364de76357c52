package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sync answer: the aircraft and navigations the device must apply. Each item's tag says what to do
 * with it (REMOVE deletes the local copy, any other tag stores the server copy), localId names the
 * local row it answers (null for an item new to this device) and logs holds the messages to keep.
 */
class SDVfrApiSyncResponse {
    @SerializedName("aircrafts")
    private List<Aircraft> aircrafts;
    @SerializedName("navigations")
    private List<Navigation> navigations;

    public List<Aircraft> getAircrafts() {
        return aircrafts;
    }

    public List<Navigation> getNavigations() {
        return navigations;
    }
}
