/*
 * Stand-in for the PlayerActivity of the appunite video player library, which no reachable
 * registry serves: it plays the given url and shows the given title.
 */
package com.appunite.appunitevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class PlayerActivity extends Activity {

    private static final String EXTRA_TITLE = "title";

    public static Intent getVideoPlayerIntent(Context context, String url, String title) {
        return new Intent(context, PlayerActivity.class).setData(Uri.parse(url)).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        final VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
