/*
 * Read-only product entry that Gson builds from a products list. It holds display text, a
 * thumbnail, a sku, and remote and local folder and file names. SDVfrApiShopProductsChecker
 * matches the directory derived from it against installed map folders and checks whether
 * remoteFilename contains "ARCHIVE".
 */
package fr.alvatix.aviation;

import com.google.gson.annotations.SerializedName;

class SDVfrApiShopProduct {
    @SerializedName("description")
    private String description;
    @SerializedName("localFolder")
    private String localFolder;
    @SerializedName("remoteFilename")
    private String remoteFilename;
    @SerializedName("remoteFolder")
    private String remoteFolder;
    @SerializedName("sku")
    private String sku;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("title")
    private String title;

    public String getDescription() {
        return description;
    }

    public String getLocalFolder() {
        return localFolder;
    }

    public String getRemoteFilename() {
        return remoteFilename;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public String getSku() {
        return sku;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }
}
