package com.brarifen.VideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarifen.AppActivities.VideoPlayerActivity;
import com.brarifen.VideoPlayer.util.PlayerUtils;

import java.io.IOException;

import the.hexcoders.whatsdelete.R;

/**
 * Plays one video file with MediaPlayer on a SurfaceView, under a controls overlay (title,
 * play/pause, seek bar with position and duration, previous/next). A tap shows or hides the
 * controls; a horizontal swipe seeks, one screen width being the whole duration.
 */
public class BetterVideoPlayer extends RelativeLayout {

    /**
     * Static so VideoPlayerActivity can set the file name; it holds the last inflated player's title.
     */
    public static TextView titleView;

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private View controls;
    private Button playPauseButton;
    private SeekBar seekBar;
    private TextView positionView;
    private TextView durationView;
    private Window window;
    private boolean autoPlay;
    private boolean hideControlsOnPlay;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;
    // Position where a horizontal swipe started and where it would seek to; -1 when not swiping.
    private int swipeStartPosition;
    private int swipeTargetPosition = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                if (swipeTargetPosition < 0) {
                    showPosition(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(context);
        LayoutParams surfaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(CENTER_IN_PARENT);
        addView(surfaceView, surfaceParams);
        // Preparation never waits for the surface; the picture joins whenever the surface exists.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });

        controls = LayoutInflater.from(context).inflate(R.layout.bvp_controls, this, false);
        addView(controls);
        titleView = controls.findViewById(R.id.bvp_title);
        playPauseButton = controls.findViewById(R.id.bvp_play_pause);
        seekBar = controls.findViewById(R.id.bvp_seekbar);
        positionView = controls.findViewById(R.id.bvp_position);
        durationView = controls.findViewById(R.id.bvp_duration);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        controls.findViewById(R.id.bvp_previous).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerActivity.playPrevious();
            }
        });
        controls.findViewById(R.id.bvp_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerActivity.playNext();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    showPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onTap() {
                if (controls.getVisibility() == VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
            }

            @Override
            public void onSwipeStart(SwipeDirection direction) {
                if (prepared && (direction == SwipeDirection.LEFT || direction == SwipeDirection.RIGHT)) {
                    swipeStartPosition = mediaPlayer.getCurrentPosition();
                    swipeTargetPosition = swipeStartPosition;
                    showControls();
                }
            }

            @Override
            public void onSwipeMove(SwipeDirection direction, float delta) {
                // Vertical swipes never set swipeTargetPosition, so they are ignored.
                if (swipeTargetPosition < 0) {
                    return;
                }
                int duration = mediaPlayer.getDuration();
                int change = (int) (delta / PlayerUtils.getScreenWidth(getContext()) * duration);
                int target = direction == SwipeDirection.RIGHT ? swipeStartPosition + change : swipeStartPosition - change;
                swipeTargetPosition = Math.max(0, Math.min(duration, target));
                showPosition(swipeTargetPosition);
            }

            @Override
            public void onSwipeReleased() {
                if (swipeTargetPosition >= 0) {
                    mediaPlayer.seekTo(swipeTargetPosition);
                    swipeTargetPosition = -1;
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideControlsOnPlay = hideControlsOnPlay;
    }

    /**
     * Keeps the window so the full-screen flag follows the controls: set while they are hidden,
     * cleared while they are shown.
     */
    public void attachWindow(Window window) {
        this.window = window;
    }

    /**
     * Prepares the file asynchronously on a new player (after reset, or on first use); it starts
     * once prepared when auto-play is on.
     */
    public void setSource(Uri source) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    int duration = mp.getDuration();
                    seekBar.setMax(duration);
                    durationView.setText(PlayerUtils.formatTime(duration, false));
                    showPosition(mp.getCurrentPosition());
                    if (autoPlay) {
                        start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progressUpdater);
                    playPauseButton.setText("Play");
                    showControls();
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    fitSurface();
                }
            });
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
        try {
            mediaPlayer.setDataSource(getContext(), source);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(getContext(), "Cannot play this video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the current player; the next setSource creates a new one.
     */
    public void reset() {
        handler.removeCallbacks(progressUpdater);
        prepared = false;
        swipeTargetPosition = -1;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPauseButton.setText("Play");
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setText("Play");
    }

    private void start() {
        mediaPlayer.start();
        playPauseButton.setText("Pause");
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
        if (hideControlsOnPlay) {
            hideControls();
        }
    }

    private void showPosition(int position) {
        seekBar.setProgress(position);
        positionView.setText(PlayerUtils.formatTime(position, false));
    }

    private void showControls() {
        controls.setVisibility(VISIBLE);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void hideControls() {
        controls.setVisibility(GONE);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Sizes the surface to the video's aspect ratio inside this view.
    private void fitSurface() {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        if (videoWidth * getHeight() > videoHeight * getWidth()) {
            params.width = getWidth();
            params.height = getWidth() * videoHeight / videoWidth;
        } else {
            params.width = getHeight() * videoWidth / videoHeight;
            params.height = getHeight();
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, since a layout change inside a layout pass would be ignored.
        post(new Runnable() {
            @Override
            public void run() {
                fitSurface();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }
}
