/*
 * Streams one audio file with a play/pause button and a seek bar. preparePlayer sets up a
 * MediaPlayer and prepares it asynchronously; its prepared listener sets the prepared flag, sizes
 * the seek bar and starts playback. While playing, progressRunnable reposts itself on a
 * main-thread Handler and calls updateProgress to move the seek bar and time label. The completion
 * listener stops these updates and rewinds to the start. onDestroy removes the runnable and
 * releases the player. Any preparation or playback error shows a toast and closes the screen.
 */
package nl.alvinor.socie.activity;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;

/**
 * Plays the audio of a news article (audio_url) from the network, with the article's image
 * (image_url), a play/pause button and a seek bar with the elapsed and total time. Playback stops
 * when the screen closes.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    /**
     * Milliseconds between progress updates; 500 gives two updates a second.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private MediaPlayer mediaPlayer;
    /**
     * Set only by the prepared listener. togglePlayback, the seek listener and updateProgress all
     * check it, because the player cannot start, seek or report its position before preparation.
     */
    private boolean prepared;

    private TextView playButton;
    private SeekBar seekBar;
    private TextView positionTextView;
    private TextView durationTextView;
    private View progressBar;

    /**
     * The runnable reposts itself on this handler, so it keeps running until removeCallbacks is
     * called on pause, completion or destroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public AudioPlayerActivity() {
        super(R.layout.audio_player_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.init(this, null, true);

        SimpleDraweeView imageView = findViewById(R.id.image_view);
        imageView.setImageURI(getIntent().getStringExtra("image_url"));

        playButton = findViewById(R.id.play_button);
        seekBar = findViewById(R.id.seek_bar);
        positionTextView = findViewById(R.id.position_text_view);
        durationTextView = findViewById(R.id.duration_text_view);
        progressBar = findViewById(R.id.progress_bar);

        // Disabled until the player is prepared, so a tap cannot reach togglePlayback too early.
        playButton.setEnabled(false);
        playButton.setOnClickListener(v -> togglePlayback());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress also moves the bar, with fromUser false; without this check each
                // timed update would seek the player to where it already is.
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    // Progress is in milliseconds, so 95000 is shown as the time for 95 seconds.
                    positionTextView.setText(StringHelper.durationToTime(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        preparePlayer(getIntent().getStringExtra("audio_url"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The runnable is removed before release, so no queued update runs against a released
        // player.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void preparePlayer(String audioUrl) {
        mediaPlayer = new MediaPlayer();
        // Audio attributes must be set before setDataSource and prepareAsync, which follow below.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        mediaPlayer.setOnPreparedListener(player -> {
            // The flag is set before togglePlayback at the end of this listener, because
            // togglePlayback returns at once while it is false.
            prepared = true;
            progressBar.setVisibility(View.GONE);
            playButton.setEnabled(true);
            // The bar's maximum is the duration in milliseconds, so a bar position is also a
            // player position for seekTo.
            seekBar.setMax(player.getDuration());
            durationTextView.setText(StringHelper.durationToTime(player.getDuration() / 1000));
            // Playback starts by itself as soon as the audio is ready.
            togglePlayback();
        });
        mediaPlayer.setOnCompletionListener(player -> {
            handler.removeCallbacks(progressRunnable);
            playButton.setText(R.string.fa_play);
            // Rewinding and one manual update put the bar and the label back at zero, because the
            // repeating updates were stopped just above.
            player.seekTo(0);
            updateProgress();
        });
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            showPlaybackFailed();
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        });

        try {
            mediaPlayer.setDataSource(audioUrl);
            // prepareAsync returns at once and keeps the main thread free; the prepared listener
            // runs when buffering is done.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showPlaybackFailed();
        }
    }

    private void togglePlayback() {
        if (!prepared) {
            return;
        }
        // A paused or completed player is started again; completion has already rewound it to the
        // start.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);
            playButton.setText(R.string.fa_play);
        } else {
            mediaPlayer.start();
            // Posting the runnable rather than delaying it updates the bar at once and then every
            // PROGRESS_INTERVAL.
            handler.post(progressRunnable);
            playButton.setText(R.string.fa_pause);
        }
    }

    private void updateProgress() {
        // The null check covers a call after onDestroy has released the player.
        if (mediaPlayer != null && prepared) {
            int position = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(position);
            positionTextView.setText(StringHelper.durationToTime(position / 1000));
        }
    }

    private void showPlaybackFailed() {
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
        // The screen closes after a failure, because nothing on it can work without a prepared
        // player.
        finish();
    }
}
