/*
 * Inflates the media layout into this frame and wires the image, video, sound button and video
 * overlay views for a native ad. The sound button and the overlay both toggle one shared mute
 * flag. When the VideoView reports its player prepared, the player is kept and the stored flag is
 * applied to it. Until then mute changes are ignored.
 */
package ly.persona.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import ly.persona.sdk.d.RequestOptions;

/**
 * View that holds the main image and video of a native ad,
 * with a button to toggle the video sound.
 */
public final class MediaView extends FrameLayout {

    private ImageView imageView;
    private VideoView videoView;
    private ImageView soundButton;
    private View videoContainer;
    private View videoClickView;
    /**
     * Current mute flag. It is read when a player becomes ready and flipped by taps, and is only
     * changed after the volume call succeeds, so it always matches the last volume actually set.
     */
    private RequestOptions muteState = new RequestOptions();
    private VideoListener videoListener;
    /**
     * Null until the VideoView finishes preparing; while null, setVideoMuted does nothing.
     */
    private MediaPlayer mediaPlayer;

    // Click listener for mute button
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setVideoMuted(!muteState.isVideoMute());
        }
    };

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot set to true, inflate returns this MediaView itself, so the lookups
        // below search this view's children.
        View view = inflater
                .inflate(R.layout.pn_media_layout, this, true);

        imageView = view.findViewById(R.id.pn_media_image_view);
        videoView = view.findViewById(R.id.pn_media_video_view);
        videoContainer = view.findViewById(R.id.pn_video_container);
        soundButton = view.findViewById(R.id.pn_media_sound_button);
        videoClickView = view.findViewById(R.id.pn_video_click_view);

        // The button and the video overlay share one listener, so a tap anywhere on the video
        // toggles sound just like the button.
        soundButton.setOnClickListener(muteClickListener);
        videoClickView.setOnClickListener(muteClickListener);

        // The VideoView's own player is the one the mute button controls.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Reapplying the stored flag makes each prepared player and the button icon match
                // the last chosen state.
                mediaPlayer = mp;
                setVideoMuted(muteState.isVideoMute());
            }
        });
    }

    /**
     * Returns the underlying ImageView used in MediaView.
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Returns the underlying VideoView used in MediaView.
     */
    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * Sets both channels to 0 or 1 and swaps the icon to match. Any failure is printed and
     * swallowed, which leaves the flag and icon unchanged.
     */
    private void setVideoMuted(boolean muted) {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                if (muted) {
                    mediaPlayer.setVolume(0f, 0f);
                    muteState.setVideoMute(true);
                    soundButton.setImageResource(R.drawable.sound_off);
                } else {
                    mediaPlayer.setVolume(1f, 1f);
                    muteState.setVideoMute(false);
                    soundButton.setImageResource(R.drawable.sound_on);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public final void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public interface VideoListener {
    }

}
