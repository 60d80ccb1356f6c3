package links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galridex.reader.activity.NewsLinkActivity;

/**
 * Opens a link from an article or description inside the app: a screen of the app that takes
 * the link (a store item's page) when there is one, else the in-app link page.
 */
public class LinkHandler {

    public void open(Activity activity, Uri uri) {
        Intent own = new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName());
        if (own.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(own);
            return;
        }
        activity.startActivity(new Intent(activity, NewsLinkActivity.class)
                .putExtra("TITLE", "")
                .setData(uri));
    }
}
