/*
 * Plays the raw resource named wait on a loop inside a dialog, stretched to the full display size.
 * The constructor sets the video source and starts playback; looping is turned on once the player
 * is prepared. show then resizes the video view to the screen's pixel dimensions, so it must run
 * after the constructor has found the view.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lanvivia.util2.AppInfoUtils;
import com.lanvivia.util2.ResourceIds;

public final class VideoDialog extends BaseDialog {

    private static final String logTag = "SYSDK";

    public VideoDialog(Context context) {
        super(context);
        Log.i(logTag, "IDCardDialog init----");
        setContentView(ResourceIds.getLayoutId(this.context, "dravirel_sdk_dialog_video"));
        videoView = findViewById(ResourceIds.getViewId(this.context, "video_view"));

        // getIdentifier returns 0 when no raw resource named wait exists, which gives a URI ending
        // in /0.
        String videoURI="android.resource://" + AppInfoUtils.getPackageName(this.context) + "/" + this.context.getResources().getIdentifier("wait", "raw", this.context.getPackageName());
        Log.i(logTag, "uri:" + videoURI);
        videoView.setVideoURI(Uri.parse(videoURI));
        videoView.start();
        // Looping is set on the prepared MediaPlayer, since VideoView exposes no looping flag
        // itself.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    @Override
    public void show() {
        Log.i(logTag, "IDCard show");
        super.show();
        // The cast requires the video view's parent in the layout to be a LinearLayout; any other
        // parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The view takes the raw display size, for example 1080 by 2340 px, set after super.show
        // so the dialog already exists on screen.
        layoutParams.width = width;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        Log.i(logTag, "idcard dismiss");
    }

    private VideoView videoView;
}
