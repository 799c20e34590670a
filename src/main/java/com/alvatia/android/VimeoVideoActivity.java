/*
 * Plays one Vimeo video and closes when the video ends. The video id comes from the vimeo_vid_id
 * Intent extra, and VimeoExtractor resolves it to stream URLs. One stream is chosen and playVideo
 * hands it to a VideoView with media controls. The spinner shown in initialize stays up until
 * playback is prepared or an error toast appears.
 */
package com.alvatia.android;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import net.bohush.geometricprogressview.GeometricProgressView;

import uk.breedrapps.vimeoextractor.OnVimeoExtractionListener;
import uk.breedrapps.vimeoextractor.VimeoExtractor;
import uk.breedrapps.vimeoextractor.VimeoVideo;

public class VimeoVideoActivity extends AppCompatActivity {

    private GeometricProgressView progressView;
    /**
     * Stays null when the Intent carries no vimeo_vid_id, and that null is then passed to the
     * extractor.
     */
    private String vid_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_video);
        initialize();
        initializePlayer();
    }

    private void initialize() {
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        progressView.setVisibility(View.VISIBLE);
    }

    private void initializePlayer() {
        if (getIntent().getStringExtra("vimeo_vid_id") != null) {
            vid_id = getIntent().getStringExtra("vimeo_vid_id");
        }
        VimeoExtractor.getInstance().fetchVideoWithIdentifier(vid_id, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                // Streams are keyed by quality label, and 720p is tried first.
                String videoUrl = video.getStreams().get("720p");
                // Without a 720p stream, another quality of the video is played.
                if (videoUrl == null && !video.getStreams().isEmpty()) {
                    // The fallback is whichever entry the map's iterator yields first, so the
                    // quality that plays depends on the map's order.
                    videoUrl = video.getStreams().values().iterator().next();
                }
                System.out.println("VIMEO VIDEO STREAM" + videoUrl);
                if (videoUrl != null) {
                    playVideo(videoUrl);
                } else {
                    showError(R.string.error_no_media_txt);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Any extraction failure shows the generic request error toast.
                showError(R.string.request_error_txt);
            }
        });
    }

    /**
     * Both this method and playVideo post their work to the UI thread, so the extractor callbacks
     * can call them from any thread.
     */
    private void showError(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                Toast.makeText(VimeoVideoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playVideo(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final VideoView videoView = (VideoView) findViewById(R.id.vimeo_vv);
                MediaController mediaController = new MediaController(VimeoVideoActivity.this);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                videoView.setBackgroundColor(Color.TRANSPARENT);
                Uri videoUri = Uri.parse(url);
                videoView.setVideoURI(videoUri);
                // Playback starts only once the media is prepared, and the spinner is hidden at
                // that point rather than when the URI is set.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        progressView.setVisibility(View.GONE);
                        videoView.requestFocus();
                        videoView.start();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When the video ends, playback stops and the activity finishes, which
                        // returns to the previous screen.
                        videoView.stopPlayback();
                        System.out.println("Video Finish");
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly.
        finish();
    }
}
