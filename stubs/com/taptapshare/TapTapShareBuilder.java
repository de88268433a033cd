/* Stand-in for TapTap's share SDK (com.taptapshare), which no registry serves. The TapTap app is not
 * here, so share() hands the review (title, text, tags, images) to the device's share sheet. */
package com.taptapshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class TapTapShareBuilder {
    private String appId;
    private String title = "";
    private String contents = "";
    private String groupLabelId = "";
    private String hashtagIds = "";
    private ArrayList<Uri> footerImages = new ArrayList<>();

    public TapTapShareBuilder addAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> images) {
        this.footerImages = images;
        return this;
    }

    public TapTapShareBuilder build() {
        if (appId == null || appId.equals("")) {
            throw new IllegalStateException("TapTapShareBuilder needs addAppId");
        }
        return this;
    }

    /** 0 when the share sheet opened, -1 when nothing on the device can take the share. */
    public int share(Context context) {
        Intent send = new Intent(footerImages.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, contents + (hashtagIds.equals("") ? "" : " #" + hashtagIds)
                + (groupLabelId.equals("") ? "" : " @" + groupLabelId) + " (app " + appId + ")");
        if (footerImages.isEmpty()) {
            send.setType("text/plain");
        } else if (footerImages.size() == 1) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, footerImages.get(0));
        } else {
            send.setType("image/*");
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, footerImages);
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }
}
