package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvevel.aiproforremote.app.BaseApplication;

/**
 * Video view that plays a live stream (rtsp) or a file (http or local path) with Android's
 * MediaPlayer on its own surface, sized to the aspect ratio given by setAr or by the video.
 * The player's state goes to the handler set by setHandler, as Message.arg1.
 */
public class VideoViewer extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

	/** Playback started. */
	public static final int STATUS_PLAYING		= 1001;
	/** Buffering ended, the picture moves again. */
	public static final int STATUS_BUFFERED		= 1002;
	/** The stream ended or was lost. */
	public static final int STATUS_END			= 1003;
	/** Buffering, the picture stands still. */
	public static final int STATUS_BUFFERING	= 1004;
	/** The URL could not be opened or played. */
	public static final int STATUS_ERROR		= 1005;

	private MediaPlayer mMediaPlayer;
	private boolean mPrepared;
	private Handler mHandler;
	private double mAr;

	public VideoViewer(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Width to height ratio of the view; 0 or less fills the space given. */
	public void setAr(double ar) {
		mAr = ar;
		requestLayout();
	}

	/**
	 * Releases any player held and opens url; the picture starts once the player is prepared.
	 * MediaPlayer chooses its own decoder and buffering, so hwDecode and caching (ms) are not used.
	 */
	public void createPlayer(String url, boolean hwDecode, int caching) {
		releasePlayer();
		BaseApplication.Logd("VideoViewer", "createPlayer " + url);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		Surface surface = getHolder().getSurface();
		if (surface != null && surface.isValid()) {
			mMediaPlayer.setDisplay(getHolder());
		}
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			releasePlayer();
			sendStatus(STATUS_ERROR);
		}
	}

	public void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void play() {
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
		}
	}

	private void sendStatus(int status) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = status;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
		sendStatus(STATUS_PLAYING);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			sendStatus(STATUS_BUFFERING);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			sendStatus(STATUS_BUFFERED);
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendStatus(STATUS_END);
	}

	/** Not handled here, so MediaPlayer goes on to onCompletion and the stream counts as ended. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		BaseApplication.Logd("VideoViewer", "onError " + what + "," + extra);
		mPrepared = false;
		sendStatus(STATUS_ERROR);
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width > 0 && height > 0) {
			setAr((double) width / height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/** Fits the largest rectangle of ratio mAr into the space given. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mAr > 0 && width > 0) {
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || width / mAr <= height) {
				height = (int) (width / mAr);
			} else {
				width = (int) (height * mAr);
			}
		}
		setMeasuredDimension(width, height);
	}
}
