/*
 * Shows the local picture files of a list of message items in one vertical scroll. Both show
 * methods reduce the items to distinct local paths, move the chosen message's path to the front,
 * and pass the list in the intent. onCreate decodes each path scaled down to roughly the screen
 * width and stacks the images.
 */
package com.belrozo.videobox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.ArrayList;
import java.util.List;

import us.zoom.uicommon.activity.ZMActivity;

/** The pictures of a chat's messages, the chosen one first. */
public class MMImageListActivity extends ZMActivity {
    public static final String EXTRA_PATHS = "paths";

    public static void showImages(Activity activity, String sessionId, String messageXMPPId, ArrayList<MMMessageItem> items) {
        show(activity, messageXMPPId, items);
    }

    public static void showFileImages(ZMActivity activity, String sessionId, String messageXMPPId, long fileIndex,
                                      List<MMMessageItem> items) {
        show(activity, messageXMPPId, items);
    }

    /**
     * Items without a local file are skipped, and so is any path already listed. A chosen item
     * whose path is already present therefore isn't moved. For example, items x:p1, y:p2, z:p2
     * with z chosen give [p1, p2], while x:p1, y:p2 with y chosen give [p2, p1].
     */
    private static void show(Activity activity, String firstXmppId, List<MMMessageItem> items) {
        ArrayList<String> paths = new ArrayList<>();
        for (MMMessageItem item : items) {
            if (item.localFilePath != null && !paths.contains(item.localFilePath)) {
                if (item.xmppId != null && item.xmppId.equals(firstXmppId)) {
                    paths.add(0, item.localFilePath);
                } else {
                    paths.add(item.localFilePath);
                }
            }
        }
        activity.startActivity(new Intent(activity, MMImageListActivity.class).putStringArrayListExtra(EXTRA_PATHS, paths));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // A missing extra leaves the screen empty.
        for (String path : paths == null ? new ArrayList<String>() : paths) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(decodeSampled(path, screenWidth));
            list.addView(image);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Reads only the bounds first, then picks the largest power-of-two sample that keeps the width
     * at or above reqWidth. For a 4000-pixel-wide picture and a 1080-pixel screen, 2000 ≥ 1080
     * gives sample 2, and 1000 < 1080 stops the loop, so the picture decodes at 2000 pixels. For
     * an unreadable file outWidth is -1, so the sample stays 1 and the decode returns null, which
     * leaves the image empty.
     */
    private Bitmap decodeSampled(String path, int reqWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (reqWidth > 0 && opts.outWidth / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
