/*
 * Builds a DVR album page. Two buttons switch the main fragment manager to the DVR or file page,
 * and four image tiles each open a DVR list activity for pictures, event videos, videos or parking
 * videos. Tile images arrive by broadcast: a receiver registered in onCreate and removed in
 * onDetach reads the key of each loaded thumbnail, fetches it from ThumbnailCache, scales it to
 * fit the album frame and draws it centred on that frame. initMember has to run before findWidget,
 * which attaches clickEvent to the tiles. It also has to run before broadcasts arrive, so that
 * point holds the frame size. initOther starts a GetRecordStatus task.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvevel.aiproforremote.activity.DvrEmergenVideoAct;
import com.renvevel.aiproforremote.activity.DvrMiniVideoAct;
import com.renvevel.aiproforremote.activity.DvrParkingVideoAct;
import com.renvevel.aiproforremote.activity.DvrPictureAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.ThumbUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.widget.LockDialog;

import java.net.URL;

public class DVRFileFragment extends MainFragment {
	Button bt_dvr, bt_local;

	ImageView lv_item_Picture;

	ImageView lv_item_UrgentVideo;

	ImageView lv_item_Video;

	ImageView lv_item_parking_video;

	/**
	 * Album frame size in pixels from sumBaseSize; while null, the receiver scales thumbnails to
	 * 125x70.
	 */
	Point point = null;

	/**
	 * One listener shared by all four tiles, which tells them apart by view id.
	 */
	ClickEvent clickEvent;
	ThumbUtils thumbUtils;

	LockDialog lDialog;

	BroadcastReceiverForDVRFragment receiver;

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_album_dvr;
	}

	@Override
	public void findWidget() {

		bt_dvr = (Button) mView.findViewById(R.id.bt_dvr);
		bt_local = (Button) mView.findViewById(R.id.bt_local);

		bt_dvr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainAct) getActivity()).mainFragmentManager
						.addFragment(MainFragmentFactory.DVR_FRAGMENT);
			}
		});
		bt_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainAct) getActivity()).mainFragmentManager
						.addFragment(MainFragmentFactory.FILE_FRAGEMENT);
			}
		});

		lv_item_Video = (ImageView) mView.findViewById(R.id.lv_item_Video);
		// clickEvent is null here unless initMember has already run, and a null listener leaves
		// the tile doing nothing on tap.
		lv_item_Video.setOnClickListener(clickEvent);
		lv_item_UrgentVideo = (ImageView) mView
				.findViewById(R.id.lv_item_UrgentVideo);
		lv_item_UrgentVideo.setOnClickListener(clickEvent);
		lv_item_Picture = (ImageView) mView.findViewById(R.id.lv_item_Picture);
		lv_item_Picture.setOnClickListener(clickEvent);
		lv_item_parking_video = (ImageView) mView
				.findViewById(R.id.lv_item_parking_video);
		lv_item_parking_video.setOnClickListener(clickEvent);
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Decodes the album drawable only to read its size; decodeResource scales it to the screen
	 * density, so the result is in device pixels.
	 */
	public Point sumBaseSize() {
		Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.album).copy(Bitmap.Config.ARGB_8888, true);
		int sumWidth = baseBitmap.getWidth();
		int sumHeight = baseBitmap.getHeight();
		return new Point(sumWidth, sumHeight);
	}

	/**
	 * Draws fragmentBitmap centred on a fresh copy of the album frame; baseImage and degree are
	 * not read. Example: a 200x120 frame and a 184x90 image give an offset of (8, 15).
	 */
	public Bitmap generateThumbAlbum(Bitmap baseImage,
			Bitmap fragmentBitmap, int degree) {
		// Decoded anew on every call, so each tile gets its own frame to draw on.
		Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.album).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap sumBitmap = Bitmap.createBitmap(baseBitmap);
		Canvas cv = new Canvas(sumBitmap);
		Paint paint = new Paint();
		int canvasWidth = baseBitmap.getWidth();
		int canvasHeight = baseBitmap.getHeight();

		int fragmentWidth = fragmentBitmap.getWidth();
		int fragmentHeight = fragmentBitmap.getHeight();

		paint.setAlpha(0);
		cv.drawRect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), paint);

		Point centerPoint = new Point(canvasWidth / 2, canvasHeight / 2);

		Paint photoPaint = new Paint();

		// Math.abs turns a negative gap positive: a 220-wide image on a 200-wide frame is drawn at
		// x 10 and overhangs the right edge by 30. Thumbnails scaled in the receiver are 16 and 30
		// pixels smaller than the frame, so they fit with a margin.
		cv.drawBitmap(fragmentBitmap,
				Math.abs(canvasWidth - fragmentWidth) / 2,
				Math.abs(canvasHeight - fragmentHeight) / 2, photoPaint);
		cv.save();
		cv.restore();
		return sumBitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the page's life, so tiles also follow thumbnails loaded by the list screens.
		receiver = new BroadcastReceiverForDVRFragment();
		// Only senders holding BROADCAST_PERMISSION reach it, and with a null handler onReceive
		// runs on the main thread, where it can set tile images.
		getActivity().registerReceiver(receiver, new IntentFilter("com.renvevel.aiproforremote.image.success"), Application.BROADCAST_PERMISSION, null);
	}

	@Override
	public void initMember() {
		clickEvent = new ClickEvent();
		point = sumBaseSize();
		thumbUtils = new ThumbUtils();

	}

	@Override
	public void onDetach() {
		// Removes the receiver registered in onCreate; the activity is still attached at this
		// point, before super.onDetach.
		getActivity().unregisterReceiver(receiver);
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void showFragment() {
		super.showFragment();
	}

	@Override
	public void hideFragment() {
		super.hideFragment();
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void initOther() {
		// Runs with an empty URL array as its parameters.
		new GetRecordStatus().execute(new URL[0]);
	}

	public class BroadcastReceiverForDVRFragment extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logd("---------BroadcastReceiverForDVRFragment---"
					+ intent.getAction());
			// onCreate registers this receiver for this one action only, so the check passes for
			// every delivered intent.
			if (intent.getAction().equals(
					"com.renvevel.aiproforremote.image.success")) {
				try {

					// A null key makes contains throw inside the try; the catch below prints it
					// and the broadcast is dropped.
					String key = intent
							.getStringExtra("key_string");

					Bitmap thumb = null;
					// Any key without .JPG or .IDR2 takes the "conver_minivideo" thumbnail; for
					// video keys the cache entry read is fixed rather than the key itself.
					if (key.contains(".JPG")) {
						thumb = ThumbnailCache.getInstance().getThumbFromCache(
								key);
					} else if (key.contains(".IDR2")) {
						thumb = ThumbnailCache.getInstance().getThumbFromCache(
								"conver_emervideo");
					} else {
						thumb = ThumbnailCache.getInstance().getThumbFromCache(
								"conver_minivideo");
					}

					// 以上代码已将数据获取到了
					Point size = new Point(125, 70);
					if (point != null) {
						size.x = point.x - 16;
						size.y = point.y - 30;
					}

					// thumb stays usable, as the cache still holds it. A null source gives a null
					// result, and the branch below then uses thumb unscaled.
					Bitmap scaleBitmap = ThumbnailUtils.extractThumbnail(thumb,
							size.x, size.y);
					if (scaleBitmap == null) {
						// The .IDR2 test must come before .IDR, since every .IDR2 key also
						// contains .IDR. Keys with neither and no .JPG change no tile, and the
						// parking tile is never set here.
						if (key.contains(".JPG")) {
							ThumbnailCache.getInstance().addThumbToCache(
									"conver_pic", thumb);
							lv_item_Picture
									.setImageBitmap(generateThumbAlbum(null,
											thumb, 0));

						} else if (key.contains(".IDR2")) {
							lv_item_UrgentVideo
									.setImageBitmap(generateThumbAlbum(null,
											thumb, 0));
						} else if (key.contains(".IDR")) {
							lv_item_Video.setImageBitmap(generateThumbAlbum(
									null, thumb, 0));
						}
					} else {
						// Only the scaled copy is drawn or cached.
						if (key.contains(".JPG")) {
							// The scaled picture thumbnail is stored under "conver_pic"; video
							// thumbnails are read from the cache but not written back.
							ThumbnailCache.getInstance().addThumbToCache(
									"conver_pic", scaleBitmap);
							lv_item_Picture
									.setImageBitmap(generateThumbAlbum(null,
											scaleBitmap, 0));

						} else if (key.contains(".IDR2")) {
							lv_item_UrgentVideo
									.setImageBitmap(generateThumbAlbum(null,
											scaleBitmap, 0));
						} else if (key.contains(".IDR")) {
							lv_item_Video.setImageBitmap(generateThumbAlbum(
									null, scaleBitmap, 0));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Logd("-------onclick--:" + v.getId());
			// Ids other than the four tiles fall through with no action.
			switch (v.getId()) {
				case R.id.lv_item_Picture:

					Logd("++++++ LHP DVR 图片 ++++++");

					// Each tap starts a new activity with no extras.
					Intent intent = new Intent(getActivity(),
							DvrPictureAct.class);
					getActivity().startActivity(intent);
					break;
				case R.id.lv_item_UrgentVideo:

					Logd("++++++ LHP DVR 事件 ++++++");

					Intent enmerVideoIntent = new Intent(getActivity(),
							DvrEmergenVideoAct.class);
					getActivity().startActivity(enmerVideoIntent);
					break;
				case R.id.lv_item_Video:

					Logd("++++++ LHP DVR 视频 ++++++");

					Intent miniVideoIntent = new Intent(getActivity(),
							DvrMiniVideoAct.class);
					getActivity().startActivity(miniVideoIntent);
					break;
				case R.id.lv_item_parking_video:

					Logd("++++++ LHP DVR 停车监控 ++++++");

					Intent parkingVideoIntent = new Intent(getActivity(),
							DvrParkingVideoAct.class);
					getActivity().startActivity(parkingVideoIntent);
					break;

			}
		}
	}

}
