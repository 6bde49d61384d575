/*
 * Builds its whole UI in code: a VideoView that is the content view, with a MediaController for
 * play, pause and seek. It is given the path from the launching intent and starts playing at once.
 */
package tallavia.songdownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file whose path comes in EXTRA_TEXT.
 */
public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        // The extra holds a plain file path string, not a URI. In LibraryTest it is the tapped
        // row's path.
        videoView.setVideoPath(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        videoView.start();
    }
}
