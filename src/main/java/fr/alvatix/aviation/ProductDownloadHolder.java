package fr.alvatix.aviation;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProductDownloadHolder {

    public View rootView;
    public TextView titleText;
    public String title;
    public String subtitle;
    public String footer;
    public Button actionButton;
    public ProgressBar progressBar;
    public boolean cancelled;

    // A local folder of the form "dir/sub" maps to the sub folder inside the private app dir "dir"
    public static String getProductDirectory(Context context, SDVfrApiShopProduct product) {
        // The limit of 2 keeps later slashes in the sub path, so "a/b/c" gives dir "a" and sub
        // path "b/c". Without a slash, the whole folder names the dir.
        String[] parts = product.getLocalFolder().split("/", 2);

        return parts.length >= 2 ?
                (context.getDir(parts[0], Context.MODE_PRIVATE).getAbsolutePath() + "/" + parts[1]) :
                context.getDir(product.getLocalFolder(), Context.MODE_PRIVATE).getAbsolutePath();
    }
}
