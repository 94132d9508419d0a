package com.renvevel.aiproforremote.activity;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.widget.VideoViewer;

import java.util.ArrayList;

/**
 * Full-screen player of "intent-extra_playurl": the camera's live stream when "intent-extra_islive"
 * is true, otherwise a recorded video (camera or local), which goes on to the next URL of
 * "intent-extra_playurl_all" when it ends. "intent-extra_playfilename" is the title. Back returns
 * to the caller; StreamPlayerFragment starts it for request 100 and resumes its preview.
 */
public class CloudLivePayerAct extends BaseActivity {

	private VideoViewer mSurface;
	private TextView tv_connectTip;
	private TextView tv_playfilename;

	private String mPlayUrl;
	private ArrayList<String> mPlayList;
	private boolean mIsLive;

	private final Runnable mStart = new Runnable() {
		@Override
		public void run() {
			mSurface.createPlayer(mPlayUrl, true, 600);
		}
	};

	private final Handler mStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case VideoViewer.STATUS_PLAYING:
			case VideoViewer.STATUS_BUFFERED:
				tv_connectTip.setText("");
				break;
			case VideoViewer.STATUS_END:
				// A live stream is opened again, as the preview page does; a recorded video goes on
				// to the next one of the list, and the last one stays on screen.
				int next = mPlayList == null ? 0 : mPlayList.indexOf(mPlayUrl) + 1;
				if (mIsLive) {
					tv_connectTip.setText(R.string.tip_camera_connect);
					postDelayed(mStart, 500);
				} else if (next > 0 && next < mPlayList.size()) {
					mPlayUrl = mPlayList.get(next);
					tv_playfilename.setText(mPlayUrl.substring(mPlayUrl.lastIndexOf("/") + 1));
					post(mStart);
				}
				break;
			case VideoViewer.STATUS_BUFFERING:
			case VideoViewer.STATUS_ERROR:
				tv_connectTip.setText(R.string.tip_camera_connect);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.cloud_live_player;
	}

	@Override
	protected void initMember() {
		mPlayUrl = getIntent().getStringExtra("intent-extra_playurl");
		mPlayList = getIntent().getStringArrayListExtra("intent-extra_playurl_all");
		mIsLive = getIntent().getBooleanExtra("intent-extra_islive", false);
	}

	@Override
	protected void findWidget() {
		mSurface = (VideoViewer) findViewById(R.id.player_surface);
		tv_connectTip = (TextView) findViewById(R.id.tv_connectTip);
		tv_playfilename = (TextView) findViewById(R.id.tv_playfilename);
	}

	@Override
	protected void initWidget() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tv_playfilename.setText(getIntent().getStringExtra("intent-extra_playfilename"));
		mSurface.setHandler(mStatusHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logd("play " + mPlayUrl);
		mStart.run();
	}

	/** Released here, before the caller resumes, so the camera is free for its own preview. */
	@Override
	protected void onPause() {
		mStatusHandler.removeCallbacksAndMessages(null);
		mSurface.releasePlayer();
		super.onPause();
	}
}
