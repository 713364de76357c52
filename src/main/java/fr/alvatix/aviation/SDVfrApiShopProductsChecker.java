/*
 * Brings the installed map folders in line with the product list from the server. check() starts a
 * new thread that asks ProductsRequester for the products, and results come back through the
 * callback methods. On success, each subdirectory under the known map roots whose last two path
 * segments match no product directory is deleted. The FONDS_LIST_VIEW preference is then rebuilt
 * from the products that have a WHEN.TXT file and an ARCHIVE remote file name. A failed request
 * changes nothing.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SDVfrApiShopProductsChecker implements ProductsRequestCallback {
    private static SDVfrApiShopProductsChecker ourInstance;
    private final ProductsRequester downloadCenterManager;

    private static final String TAG = "ProductsChecker";

    private SDVfrApiShopProductsChecker() {
        // The checker passes itself as the callback, so the requester reports back through
        // onProductsRequestSuccess and onProductsRequestError.
        this.downloadCenterManager = new ProductsRequester(this);
    }

    /**
     * Starts the fetch on the calling thread, whereas check starts it on a new thread.
     */
    public static void runCheck(SDVfrApiShopProductsChecker instance) {
        instance.fetchProducts();
    }

    public static SDVfrApiShopProductsChecker getInstance() {
        if (ourInstance == null) {
            ourInstance = getSync();
        }

        return ourInstance;
    }

    synchronized private static SDVfrApiShopProductsChecker getSync() {
        return new SDVfrApiShopProductsChecker();
    }

    private void fetchProducts() {
        downloadCenterManager.fetchProducts(App.context);
    }

    /**
     * Strips one leading and one trailing slash and keeps the last two segments;
     * "/sdcard/maps/ign/zone1/" gives "ign/zone1". A path with fewer than two segments throws
     * ArrayIndexOutOfBoundsException.
     */
    private String partOfPath(String path) {
        final String[] parts = path.replaceAll("/$", "")
                .replaceAll("^/", "")
                .split("/", -1);
        return parts[parts.length - 2] + "/" + parts[parts.length - 1];
    }

    public void check() {
        final Thread thread = new Thread(this::fetchProducts);
        thread.start();
    }

    @Override
    public void onProductsRequestSuccess(List<SDVfrApiShopProduct> products) {
        final StringBuilder listViewStringBuilder = new StringBuilder();

        // build a list of all installed maps
        ArrayList<String> existingDirs = new ArrayList<>();
        // Subdirectories from all map roots go into one list, so each one is checked against the
        // same product list whichever root it came from.
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().ign500Dir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().cartabossyDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().editerraDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().sia250RpDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().sia250SDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().sia250LDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().sia250TDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().sia250DrDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().sia250NDir.getPath()));
        existingDirs.addAll(FileUtils.listSubdirectories(AppSettings.getInstance().paidMapsDir.getPath()));

        // A folder is kept only if some product directory ends in the same two segments; the first
        // match ends the inner search.
        for (final String dirPath : existingDirs) {
            final String installedPartOfPath = partOfPath(dirPath);
            Log.d(TAG, installedPartOfPath);

            SDVfrApiShopProduct correspondingProduct = null;
            for (final SDVfrApiShopProduct product : products)
                if (installedPartOfPath.equals(partOfPath(ProductDownloadHolder.getProductDirectory(App.context, product)))) {
                    correspondingProduct = product;
                    break;
                }

            if (correspondingProduct == null) {
                Log.e(TAG, "DELETE: " + dirPath);
                // The folder is deleted as soon as no product matches it, so an empty product list
                // removes every listed folder.
                FileUtils.deleteRecursive(new File(dirPath), true);
            }
        }

        // if product in the list was installed, update BDD listView string
        for (final SDVfrApiShopProduct product : products) {
            final String productAbsolutePath = ProductDownloadHolder.getProductDirectory(App.context, product);
            final File productWhenFile       = new File(productAbsolutePath, "WHEN.TXT");
            // Both conditions must hold: WHEN.TXT exists in the product directory, and the remote
            // file name contains "ARCHIVE", with case counted.
            if (productWhenFile.exists() && product.getRemoteFilename().contains("ARCHIVE")) {
                Log.d(TAG, "Rebuild maps list: " + product.getTitle());
                // A product titled "Zone A" in /x/y/zoneA adds the line "Zone A;/x/y/zoneA"
                // followed by a newline.
                listViewStringBuilder.append(product.getTitle()).append(";").append(productAbsolutePath).append("\n");
            }
        }

        // listView format in BDD :  map display name + ";" + folder + "\n"
        AppSettings.getInstance().prefsEditor.putString("FONDS_LIST_VIEW", listViewStringBuilder.toString()).apply();
        // The whole FONDS_LIST_VIEW value is replaced each time, so a product that no longer
        // qualifies drops out of the list; commit() then writes synchronously on this callback's
        // thread.
        AppSettings.getInstance().prefsEditor.commit();
    }

    /**
     * A request error is ignored, so no folder is deleted and FONDS_LIST_VIEW keeps its old value.
     */
    @Override
    public void onProductsRequestError(String message) {
    }
}
