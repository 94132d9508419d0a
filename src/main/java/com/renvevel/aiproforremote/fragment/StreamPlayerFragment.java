/*
 * Shows a DVR camera's live stream over Wi-Fi and drives the camera with HTTP commands from one
 * page. onResume, showing the page and a STATUS_END from the VideoViewer go through
 * playLiveStream, which schedules play and pushes the phone clock when the DVR is connected, and
 * otherwise opens a Wi-Fi dialog; pausing, stopping, hiding and destroying go through stop.
 * Chained asynchronous queries fill iRearCamStatus (rear camera available) and the static
 * mCareamid (which camera previews), and setCameraIDStatus turns that pair into the switch
 * button's label. Two broadcast receivers handle photo and recording events, one live from
 * onCreate to onDestroy, the other from showFragment to hideFragment.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.widget.DeviceFunctionBar;
import com.renvevel.aiproforremote.widget.VideoViewer;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraSnapShot;

public class StreamPlayerFragment extends MainFragment implements DeviceFunctionBarInterface{
    public static final String TAG = "VLC/VideoPlayerActivity";
    /**
     * Photo trigger; a click disables it, and it comes back either at once when the DVR check
     * fails or 300 ms after ReceiverForStreamFragment gets TAKE_PHOTO_OVER or TAKE_PHOTO_FAILTURE.
     */
    RelativeLayout ib_takePhoto;
    ImageButton ib_EmerRecord;
    /**
     * Hidden by MyHandler on a what == 2 message, and only when it is non-null.
     */
    ProgressBar mProgressDialog;

    /**
     * Created by initMember, registered by initReceiver from showFragment and unregistered in
     * hideFragment, so each hideFragment needs a showFragment before it; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private BroadcastReceiverForRemoteFragment broadcastReceiverForRemoteFragment;
    TextView preview_ncp_slogan;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 10000;

    TextView tv_connectTip;

    private final static String KEY_MEDIA_URL = "mediaUrl";
    /**
     * Static, so all instances share it: the URL from the most recently created instance's
     * arguments is the one play and the full-screen player use.
     */
    public static String mMediaUrl;
    /**
     * Which camera the DVR previews as this code last read it: 0 for front, 1 for rear. Static, so
     * it keeps its value across instances; changeCamera reads it to pick the switch target and
     * flips it when the switch succeeds.
     */
    private static int mCareamid;
    private VideoViewer mSurface;
    private boolean mPlaying;

    /**
     * Set back to true by BroadcastReceiverForRemoteFragment on a photo result; the method of the
     * same name does not read it and sets the button directly.
     */
    boolean allowTakePhoto = true;
    private boolean isFontCamera = false;// 默认后置摄像头
    /**
     * Registered in onCreate under Application.BROADCAST_PERMISSION, so only senders holding that
     * permission reach it; onDestroy unregisters it.
     */
    ReceiverForStreamFragment receiver = new ReceiverForStreamFragment();

    public StreamPlayerFragment() {
        super("摄像机");
    }

    /**
     * Needs onCreateView to have run, since ib_takePhoto is only assigned there.
     */
    public void allowTakePhoto(boolean allowTakePhoto) {
        ib_takePhoto.setEnabled(allowTakePhoto);
    }

    /**
     * Creates a new instance that plays the given media URL.
     */
    public static StreamPlayerFragment newInstance(String mediaUrl) {
        // The URL travels in the arguments bundle, which Android keeps when it recreates the
        // fragment, and onCreate copies it into mMediaUrl.
        StreamPlayerFragment f = new StreamPlayerFragment();

        Bundle args = new Bundle();
        args.putString(KEY_MEDIA_URL, mediaUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("yzy", "--------StramPlayer----onCreate------");
        // onClickFullScreen hands this same value to the full-screen player.
        mMediaUrl = getArguments().getString(KEY_MEDIA_URL);
        // Wi-Fi state actions from the factory plus the photo-result and recording actions that
        // ReceiverForStreamFragment handles; this filter belongs to receiver only and is separate
        // from the one built in initReceiver.
        IntentFilter filter = IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_WIFISTATE);
        filter.addAction("TAKE_PHOTO_OVER");
        filter.addAction("TAKE_PHOTO_FAILTURE");
        filter.addAction("recording");
        filter.addAction("stop_recording");
        getActivity().registerReceiver(receiver, filter, Application.BROADCAST_PERMISSION, null);
    }

    /**
     * Non-null while the Wi-Fi dialog is open; showConnectDialog returns early on it, so repeated
     * disconnected starts open a single dialog, and each button handler nulls it after dismissing.
     */
    private AlertDialog mConnectDialog;

    /**
     * Fades the view from opaque to transparent in 750 ms and back in REVERSE mode without end, so
     * one blink cycle lasts 1500 ms; the animation is attached with setAnimation rather than
     * started by an explicit call.
     */
    private void setFlickerAnimation(final ImageView iv_chat_head) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(750); // You can manage the time of the blink with this
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        iv_chat_head.setAnimation(anim);
    }

    /**
     * Replaces the endless blink with a new alpha animation that is cancelled before it is
     * attached, so the view no longer carries the repeating one.
     */
    private void stopFlickerAnimation(final ImageView iv_chat_head) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.cancel();
        iv_chat_head.setAnimation(anim);
    }

    /**
     * Static, so the recording receiver's findViewById calls go to the layout from the latest
     * onCreateView of any instance.
     */
    private static View myView;
    TextView tv_time_right_now, tv_front;
    // status codes reported by the VideoViewer through msg.arg1
    public Handler mCameraStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Playing or buffered clears the tip; buffering or error shows the connect tip; end of
            // stream shows it too and restarts through playLiveStream, which plays again only
            // while the DVR is connected and otherwise opens the Wi-Fi dialog. Other codes change
            // nothing.
            switch (msg.arg1) {
                case VideoViewer.STATUS_PLAYING:
                case VideoViewer.STATUS_BUFFERED:
                    setConnectTip("");
                    break;
                case VideoViewer.STATUS_END:
                    getActivity().runOnUiThread(() -> playLiveStream());
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;
                case VideoViewer.STATUS_BUFFERING:
                case VideoViewer.STATUS_ERROR:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Its text is the camera label from setCameraIDStatus, and its enabled flag keeps a second
     * changeCamera from starting while a request is out.
     */
    private Button bt_change_camera;
    MyHandler myHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.preview_player, container, false);
        tv_connectTip = myView.findViewById(R.id.tv_connectTip);
        tv_take_photo = myView.findViewById(R.id.tv_take_photo);

        preview_ncp_slogan = myView.findViewById(R.id.preview_ncp_slogan);
        preview_ncp_slogan.setText(Application.getModelString());
        tv_time_right_now = myView.findViewById(R.id.tv_time_right_now);
        tv_front = myView.findViewById(R.id.tv_front);
        tv_front.setOnClickListener(v -> {
        });
        // Bold is faked on the paint rather than set through a typeface, and postInvalidate
        // redraws the text with it.
        if (tv_take_photo != null) {
            final Paint paint = tv_take_photo.getPaint();
            if (paint != null) {
                paint.setFakeBoldText(true);
            }
            tv_take_photo.postInvalidate();
        }
        if (preview_ncp_slogan != null) {
            final Paint paint = preview_ncp_slogan.getPaint();
            if (paint != null) {
                paint.setFakeBoldText(true);
            }
            preview_ncp_slogan.postInvalidate();
        }
        //摄像机咪模式button
        DeviceFunctionBar mDeviceFunctionBar = myView.findViewById(R.id.fragement_remote_devicefunctionbar);
        // The on-click methods further down are this fragment's answers to the bar: settings
        // switches camera, full screen opens the full-screen player, pause or play toggles the
        // viewer, and the rest do nothing.
        mDeviceFunctionBar.setDeviceFunctionBarInterface(this);

        mSurface = myView.findViewById(R.id.player_surface);
        // Status codes from the viewer arrive through this handler; onResume hands it the same
        // handler again.
        mSurface.setHandler(mCameraStatusHandler);
        // 16.0 / 9.0 is about 1.778; stop and onResume apply the same ratio again.
        mSurface.setAr(16.0 / 9.0);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        ib_takePhoto = myView.findViewById(R.id.ib_takePhoto);
        ib_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the snapshot starts, so further taps are ignored until a photo
                // result broadcast re-enables it.
                ib_takePhoto.setEnabled(false);
                if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    new CameraSnapShot(getActivity()).execute();// 拍照
                } else {
                    ib_takePhoto.setEnabled(true);
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });
        bt_change_camera = myView.findViewById(R.id.bt_change_camera);
        bt_change_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeCamera disables the button until the camera has answered.
                changeCamera();
            }
        });
        // Built on the main thread here, so both the clock runnable and what == 2 messages run
        // there and may touch views.
        myHandler = new MyHandler();
        // Redraws the date and time line, then schedules itself 10 seconds later, so the minute
        // shown can lag by up to 10 s; hh is a 12-hour field, so 14:05 shows as 02:05 with no AM
        // or PM marker.
        mTime = () -> {

            tv_time_right_now.setText(Html.fromHtml("<font color=\"#58595B\"><b>DATE: </b></font>" + mDateFormat.format(new Date())
                    + "<font color=\"#58595B\"><b> | TIME: </b></font>" + mTimeFormat.format(new Date())));
            myHandler.postDelayed(mTime, 10 * 1000);
        };
        myHandler.post(mTime);
        // The storage permission check runs again each time the view is created.
        initOther();
        return myView;// Inflates the layout for the fragment
    }

    @Override
    public void onDestroyView() {
        // The clock's loop ends with its view; onCreateView starts a new one.
        myHandler.removeCallbacks(mTime);
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        // Called before super.onResume, but the start is posted 500 ms later and play checks
        // isResumed only when that runnable fires.
        playLiveStream();
        // mSurface is null only if onCreateView has not run.
        if (mSurface != null && mCameraStatusHandler != null) {
            mSurface.setHandler(mCameraStatusHandler);
            mSurface.setAr(16.0 / 9.0);
        }


        // Two staggered queries: at 200 ms the full rear-camera check in getRearCameraStatus, at
        // 800 ms a second status request that acts only on an ok status, setting iRearCamStatus to
        // 1 and calling getCameraCamid, so with a working rear camera the camid is read twice;
        // nosignal and other statuses keep what the first query left.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRearCameraStatus();//获取当前模式
                }
            }, 200);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    URL commandGetRearCamera = CameraCommand.commandGetRearCamera();
                    // Sent only while the DVR is connected and the command URL exists; otherwise
                    // nothing happens and nothing is shown.
                    if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
                        if (commandGetRearCamera != null) {
                            AiproInternet.AsyncHttpGet(commandGetRearCamera.toString(),
                                    new TextHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            FragmentActivity activity = getActivity();

                                            try {
                                                // A null reply passes this test but throws on
                                                // toLowerCase below, and a reply shorter than 3
                                                // characters throws in substring; both land in the
                                                // catch with state unchanged. A reply starting with
                                                // 709 only resets mCareamid to 0.
                                                if (responseString != null && responseString.substring(0, 3)
                                                        .equals("709"))
                                                    mCareamid = 0;
                                                if (responseString.toLowerCase().contains("ok")) {
                                                    String[] statusParts = responseString.split("Camera.Menu.status.rearCam=");
                                                    String[] statusLines = statusParts[1].split(System.getProperty("line.separator"));
                                                    Logd("LHP RearCamStatus : " + statusLines[0]);
                                                    if (statusLines[0] != null && activity != null) {
                                                        if (statusLines[0].toLowerCase().equals("ok")) {
                                                            iRearCamStatus = 1;
                                                            getCameraCamid();// 获取当前camera
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Logd("LHP GetCameraCamid Response : " + responseString);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // Unlike the 200 ms query, this failure shows the
                                            // setting-failed toast.
                                            Application.showToast(R.string.message_setting_failed);
                                            Log.e("MYZ", "onFail 777777777");
                                            Logd("LHP GetCameraCamid Error!");
                                        }
                                    });
                        }
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        stop();
        super.onStop();

    }

    public static String mRecordStatus = "";

    /**
     * Guarded by mPlaying, so the many callers (onPause, onStop, onDestroy, onHiddenChanged,
     * hideFragment and the camera switch) release the player at most once per start. mPlaying
     * turns true only inside play()'s delayed runnable, so a stop() during that delay finds
     * nothing to release; the pending start then skips a paused or hidden page.
     */
    private void stop() {
        if (mPlaying) {
            mPlaying = false;
            mSurface.releasePlayer();
            mSurface.setAr(16.0 / 9.0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        // Pairs with the registration of receiver in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logd("----------onHiddenChanged---" + hidden);
        // Hiding stops playback; showing the fragment again restarts it.
        if (hidden) {
            stop();
        } else {
            playLiveStream();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Starts the player after delay milliseconds on the looper of the calling thread, and only if
     * the fragment is attached when called and still resumed and shown then. mPlaying is set in
     * the same runnable right after createPlayer, which keeps it paired with stop().
     */
    public void play(int delay) {
        // Nothing is scheduled while detached; new Handler() binds to the calling thread's looper,
        // so the caller needs one.
        if (getActivity() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Not started when the page was paused or hidden meanwhile, as stop() has run.
                    if (!isResumed() || isHidden()) {
                        return;
                    }
                    Log.d("tan","播放"+mMediaUrl);
                    // mMediaUrl is read when the runnable fires, so a URL set by a newer instance
                    // during the delay is the one played.
                    mSurface.createPlayer(mMediaUrl, true, 600);
                    mPlaying = true;
                }
            }, delay);
        }
    }

    private void playLiveStream() {
        // When connected, the player start is posted for 500 ms later and the phone clock is
        // pushed to the DVR alongside it; that reply is only logged.
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
            play(500);
            Calendar mCalendar = Calendar.getInstance();
            int year = mCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the + 1. Fields are not zero-padded and are
            // joined by $, so 9:05:07 ends the string with "9$5$7".
            int month = mCalendar.get(Calendar.MONTH) + 1;
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendar.get(Calendar.MINUTE);
            int second = mCalendar.get(Calendar.SECOND);
            String time = "" + year + "$" + month + "$" + day + "$" + hour + "$" + minute + "$" + second;
            URL commandTimeSettingsUrl = CameraCommand.commandCameraTimeSettingsUrl(time);
            // A new OkHttpClient per call; enqueue runs the request on OkHttp's own threads and
            // both callbacks run there, off the main thread, where they only log.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(commandTimeSettingsUrl).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    Log.d("wifi_off", "onFailure: " + e.toString());
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    Log.d("wifi_off", "onResponse: " + response.body().toString());
                }
            });
        } else {
            // Disconnected: show the connect tip and the Wi-Fi dialog instead of starting
            // playback.
            setConnectTip(Application.getAppString(R.string.tip_camera_connect));
            showConnectDialog();
        }
    }

    private void showConnectDialog() {
        if (mConnectDialog != null) {
            return;
        }
        // Inflated with a null parent because the dialog's window becomes its parent when set with
        // setView.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.disconnect_dialog_layout, null, false);
        mConnectDialog = new AlertDialog.Builder(getActivity()).setView(dialogView)
                .create();
        Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button agree = (Button) dialogView.findViewById(R.id.btn_agree);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        agree.setText(R.string.dialog_connect_agree);
        content.setText(R.string.dialog_connect_content);
        cancel.setOnClickListener(v -> {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        });
        // Opens the system Wi-Fi settings; dismissing and nulling the dialog lets a later
        // disconnected start show it again.
        agree.setOnClickListener(v -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            getContext().startActivity(intent);
            mConnectDialog.dismiss();
            mConnectDialog = null;
        });
        mConnectDialog.show();
        // Width comes from disconnect_dialog_width and height wraps the content.
        mConnectDialog.getWindow()
                .setLayout((int) getContext().getResources()
                        .getDimension(R.dimen.disconnect_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void hideFragment() {
        super.hideFragment();
        // Unregisters what showFragment registered through initReceiver, then stops playback.
        getActivity().unregisterReceiver(broadcastReceiverForRemoteFragment);
        stop();
    }

    @Override
    public void showFragment() {
        super.showFragment();
        initReceiver();
    }

    /**
     * Needs onCreateView to have run; the status handler, playLiveStream and MyHandler all write
     * through it.
     */
    public void setConnectTip(String tip) {
        tv_connectTip.setText(tip);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.preview_player;
    }

    @Override
    public void findWidget() {

    }

    @Override
    public void initMember() {
        // Must run before showFragment, since initReceiver registers this instance.
        broadcastReceiverForRemoteFragment = new BroadcastReceiverForRemoteFragment();
    }

    TextView tv_take_photo;
    private Runnable mTime;

    @Override
    public void initWidget() {
    }

    @Override
    public void initOther() {
        try {
            // The check runs only below API 19 (KITKAT); on newer versions nothing is requested
            // here. The answer goes to the host activity's onRequestPermissionsResult with code
            // 10000.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (!checkPermissionAllGranted(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickChangeDevice() {

    }

    @Override
    public void onClickFullScreen() {

        Log.e("hxx", "--onClickFullScreen--");
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
            Intent playvideo = new Intent(getActivity(), CloudLivePayerAct.class);
            playvideo.putExtra("intent-extra_playurl", mMediaUrl);
            playvideo.putExtra("intent-extra_playfilename", Application.getAppString(R.string.camera));
            playvideo.putExtra("intent-extra_islive", true);
            // Drops pending status messages from the viewer, so a queued STATUS_END cannot call
            // playLiveStream after the full-screen player is launched.
            mCameraStatusHandler.removeCallbacksAndMessages(null);
            // Started on the activity, so result code 100 arrives at the host activity rather than
            // this fragment.
            getActivity().startActivityForResult(playvideo, 100);
        } else {
            Log.d("tanzy", "未连接DVR");
        }

    }

    @Override
    public void onClickPauseOrPlay(View v) {
        // v must be an ImageButton; its icon shows the action the next tap takes, so pausing shows
        // the play icon.
        if (mSurface.isPlaying()) {
            //进入暂停
            ((ImageButton) v).setImageResource(R.drawable.ic_play_video);
            mSurface.pause();
        } else {
            ((ImageButton) v).setImageResource(R.drawable.ic_pause_video);
            mSurface.play();
        }
    }

    @Override
    public void onClickSetting() {
        // Both this bar callback and bt_change_camera lead to changeCamera.
        changeCamera();//change camera
    }

    public void initReceiver() {
        if (getActivity() != null) {
            // A second filter for broadcastReceiverForRemoteFragment: the Wi-Fi actions plus the
            // INTENTFILTER_LINKTRACE set, photo and upload results, hotspot state, UDP messages
            // and hotspotconnect; it is registered without a permission, unlike receiver in
            // onCreate.
            IntentFilter filter = IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_WIFISTATE);

            IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_LINKTRACE, filter);

            filter.addAction("TAKE_PHOTO_OVER");

            filter.addAction("upload_complete");
            filter.addAction("TAKE_PHOTO_FAILTURE");
            //开启热点广播
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            //Udp,接受消息广播
            filter.addAction("udpRcvMsg");

            filter.addAction("hotspotconnect");
            getActivity().registerReceiver(broadcastReceiverForRemoteFragment, filter);
        }
    }

    /**
     * Listens only while the page is shown; its photo branches set allowTakePhoto back to true,
     * and the other branches leave fragment state unchanged.
     */
    class BroadcastReceiverForRemoteFragment extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MYZ", "---onReceive---" + intent.getAction());
            if (intent.getAction().equals("hotspotconnect")) {
                Timer timer = new Timer();
                //设置Time的Task，一定要设置，在某时/间隔执行的东西
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                };
                //设置Timer
                timer.schedule(task, 2000);


            } else if (intent.getAction().equals("wifi_close_state")) {
                // nothing to do
            } else if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                allowTakePhoto = true;

            } else if (intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                allowTakePhoto = true;
            } else if (intent.getAction().equals("upload_complete")) {
                // nothing to do
            } else if (intent.getAction().equals("udpRcvMsg")) {
                Message message = new Message();
                message.obj = intent.getStringExtra("udpRcvMsg");
                message.what = 1;
                message.obj.toString();
            }


        }

    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registered for the fragment's whole life from onCreate; it handles photo results and the
     * recording indicator, which it finds through the static myView.
     */
    class ReceiverForStreamFragment extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MYZ", "---onReceive---" + intent.getAction());
            if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                try {
                    // The 300 ms delay keeps the button disabled briefly after the result; a
                    // receiver registered without a scheduler runs on the main thread, so this
                    // Handler posts there.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ib_takePhoto.setEnabled(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application.showToast(R.string.tip_remote_photo_success);
            }
            if (intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                try {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ib_takePhoto.setEnabled(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application.showToast(R.string.tip_remote_photo_failure);
            }
            // recording makes the flicker icon visible and starts its blink; stop_recording hides
            // it and ends the blink.
            if (intent.getAction().equals("recording")) {
                ImageView flicker = (ImageView) myView.findViewById(R.id.flicker);
                flicker.setVisibility(View.VISIBLE);
                setFlickerAnimation((ImageView) myView.findViewById(R.id.flicker));
            }
            if (intent.getAction().equals("stop_recording")) {
                ImageView flicker = (ImageView) myView.findViewById(R.id.flicker);
                flicker.setVisibility(View.GONE);
                stopFlickerAnimation((ImageView) myView.findViewById(R.id.flicker));
            }
            if (intent.getAction().equals("wifi_close_state")) {
                ImageView flicker = (ImageView) myView.findViewById(R.id.flicker);
                flicker.setVisibility(View.GONE);
                stopFlickerAnimation((ImageView) myView.findViewById(R.id.flicker));
            }
        }

    }

    /**
     * Rear camera state from the last status reply: 1 for ok, -1 for nosignal, 0 for any other
     * value or before any reply.
     */
    private int iRearCamStatus = 0;
    /**
     * Used only by mTime: zero-padded day.month.year, and hours on a 12-hour clock.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("hh:mm");

    /**
     * Asks the DVR which source previews and stores it in mCareamid: front gives 0, rear gives 1,
     * anything else 0; this match is case-sensitive, unlike the rear status. The label refresh is
     * posted 100 ms later, and only when the reply contains ok.
     */
    private void getCameraCamid() {
        URL commandGetCamera = CameraCommand.commandGetCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            if (commandGetCamera != null) {
                AiproInternet.AsyncHttpGet(commandGetCamera.toString(),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                FragmentActivity activity = getActivity();

                                try {
                                    if (responseString != null && responseString.substring(0, 3).equals("709"))
                                        mCareamid = 0;
                                    if (responseString.toLowerCase().contains("ok")) {
                                        // A reply line "Camera.Preview.Source.1.Camid=rear" gives
                                        // camidLines[0] = "rear" and so mCareamid = 1; a reply
                                        // without that key throws at camidParts[1] and the catch
                                        // skips the label refresh.
                                        String[] camidParts = responseString.split("Camera.Preview.Source.1.Camid=");
                                        String[] camidLines = camidParts[1].split(System.getProperty("line.separator"));
                                        Logd("LHP Camid : " + camidLines[0]);
                                        if (camidLines[0] != null && activity != null) {
                                            if (camidLines[0].equals("front")) {
                                                mCareamid = 0;
                                            } else if (camidLines[0].equals("rear")) {
                                                mCareamid = 1;
                                            } else {
                                                mCareamid = 0;
                                            }
                                        } else {
                                            mCareamid = 0;
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setCameraIDStatus();
                                            }
                                        }, 100);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Logd("LHP GetCameraCamid Response : " + responseString);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Application.showToast(R.string.message_setting_failed);
                                Log.e("MYZ", "onFail 8888888");
                                Logd("LHP GetCameraCamid Error!");
                            }
                        });
            }
    }

    /**
     * Reads the rear status and branches: ok sets iRearCamStatus to 1 and goes on to
     * getCameraCamid; nosignal sets -1 and refreshes the label; any other value sets 0, refreshes
     * the label, which clears its text, and sends a switch to front if the DVR previews rear.
     * Failures are logged without a toast.
     */
    private void getRearCameraStatus() {
        URL commandGetRearCamera = CameraCommand.commandGetRearCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            if (commandGetRearCamera != null) {
                AiproInternet.AsyncHttpGet(commandGetRearCamera.toString(),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                FragmentActivity activity = getActivity();
                                try {
                                    if (responseString != null && responseString.substring(0, 3).equals("709"))
                                        mCareamid = 0;
                                    if (responseString.toLowerCase().contains("ok")) {
                                        String[] statusParts = responseString.split("Camera.Menu.status.rearCam=");
                                        // Splits on the system line separator and keeps the text
                                        // up to the end of the status line, so
                                        // "Camera.Menu.status.rearCam=NoSignal" followed by more
                                        // lines gives "NoSignal", which lowercases to nosignal.
                                        String[] statusLines = statusParts[1].split(System.getProperty("line.separator"));
                                        Logd("LHP RearCamStatus : " + statusLines[0]);
                                        if (statusLines[0] != null && activity != null) {
                                            if (statusLines[0].toLowerCase().equals("ok")) {
                                                iRearCamStatus = 1;
                                                getCameraCamid();// 获取当前camera
                                            } else if (statusLines[0].toLowerCase().equals("nosignal")) {
                                                iRearCamStatus = -1;
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setCameraIDStatus();
                                                    }
                                                }, 100);
                                            } else {
                                                iRearCamStatus = 0;
                                                // An inline camid query: unlike getCameraCamid it
                                                // leaves mCareamid alone unless the reply starts
                                                // with 709 or the switch to front succeeds, and a
                                                // front reply does nothing.
                                                URL commandGetCamera = CameraCommand.commandGetCamera();
                                                if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
                                                    if (commandGetCamera != null) {
                                                        AiproInternet.AsyncHttpGet(commandGetCamera.toString(),
                                                                new TextHttpResponseHandler() {
                                                                    @Override
                                                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                                        FragmentActivity activity = getActivity();

                                                                        try {
                                                                            if (responseString != null && responseString.substring(0, 3).equals("709"))
                                                                                mCareamid = 0;
                                                                            if (responseString.toLowerCase().contains("ok")) {
                                                                                String[] camidParts = responseString.split("Camera.Preview.Source.1.Camid=");
                                                                                String[] camidLines = camidParts[1].split(System.getProperty("line.separator"));
                                                                                Logd("LHP Camid : " + camidLines[0]);
                                                                                if (camidLines[0] != null && activity != null) {
                                                                                    if (camidLines[0].equals("front")) {
                                                                                        //do nothing
                                                                                    } else if (camidLines[0].equals("rear")) {
                                                                                        // rear camera has no signal: switch the preview back to the front one
                                                                                        URL commandChangeCamera = CameraCommand.commandChangeCamera("front");
                                                                                        if (commandChangeCamera != null) {
                                                                                            AiproInternet.AsyncHttpGet(commandChangeCamera.toString(),
                                                                                                    new TextHttpResponseHandler() {
                                                                                                        @Override
                                                                                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                                                                                            if (responseString != null && responseString.toLowerCase().contains("ok")) {
                                                                                                                // The DVR now previews front; the player then restarts
                                                                                                                // 800 ms later, as in changeCamera.
                                                                                                                mCareamid = 0;
                                                                                                                Application.showToast(R.string.message_setting_succeed);
                                                                                                                setCameraIDStatus();
                                                                                                                stop();
                                                                                                                play(800);
                                                                                                            } else {
                                                                                                                Application.showToast(R.string.message_setting_failed);
                                                                                                                Log.e("MYZ", "onFail 99999999");
                                                                                                            }
                                                                                                            Logd("LHP ChangeCamera Response : " + responseString);
                                                                                                            bt_change_camera.setEnabled(true);
                                                                                                            new Handler().postDelayed(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    setCameraIDStatus();
                                                                                                                }
                                                                                                            }, 100);

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                                                            Application.showToast(R.string.message_setting_failed);
                                                                                                            Log.e("MYZ", "onFail 1010");
                                                                                                            bt_change_camera.setEnabled(true);
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        Logd("LHP GetCameraCamid Response : " + responseString);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                        Application.showToast(R.string.message_setting_failed);
                                                                        Log.e("MYZ", "onFail 11-11-11");
                                                                        Logd("LHP GetCameraCamid Error!");
                                                                    }
                                                                });
                                                    }
                                                // Posted 100 ms after the status reply, not after
                                                // the camid query, so with iRearCamStatus 0 it
                                                // clears the label whatever the camid reply says.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setCameraIDStatus();
                                                    }
                                                }, 100);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Logd("LHP GetCameraCamid Response : " + responseString);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("MYZ_F", "onFail:GetCameraCamid Error!");
                                Logd("LHP GetCameraCamid Error!");
                            }
                        });
            }
    }

    /**
     * Re-reads the rear status before switching, so a switch is sent only when that status is ok;
     * the target is the camera other than mCareamid. Example: mCareamid 0 with status ok sends
     * rear; an ok reply flips mCareamid to 1, shows remote_camera_r and restarts the player 800 ms
     * later. nosignal or another status sends nothing and only refreshes the label.
     */
    public void changeCamera() {
        URL commandGetRearCamera = CameraCommand.commandGetRearCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()))
            if (commandGetRearCamera != null) {
                // Disabled while a request is out: given back on the status reply, or by the
                // switch command's success or failure handler when a switch is sent.
                bt_change_camera.setEnabled(false);
                AiproInternet.AsyncHttpGet(commandGetRearCamera.toString(),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                FragmentActivity activity = getActivity();
                                // Enabled as soon as the status reply arrives; the switch branch
                                // disables it again before sending.
                                bt_change_camera.setEnabled(true);
                                try {
                                    if (responseString != null && responseString.substring(0, 3).equals("709"))
                                        mCareamid = 0;
                                    if (responseString.toLowerCase().contains("ok")) {
                                        // Example: a reply containing
                                        // "Camera.Menu.status.rearCam=OK" followed by a newline
                                        // gives statusLines[0] = "OK", which lowercases to "ok". If the
                                        // key is absent, statusParts[1] throws
                                        // ArrayIndexOutOfBoundsException and the catch skips the
                                        // rest.
                                        String[] statusParts = responseString.split("Camera.Menu.status.rearCam=");
                                        String[] statusLines = statusParts[1].split(System.getProperty("line.separator"));
                                        Logd("LHP RearCamStatus : " + statusLines[0]);
                                        if (statusLines[0] != null && activity != null) {
                                            if (statusLines[0].toLowerCase().equals("ok")) {
                                                iRearCamStatus = 1;
                                                URL commandChangeCamera;
                                                if (mCareamid == 0) {
                                                    commandChangeCamera = CameraCommand.commandChangeCamera("rear");
                                                } else {
                                                    commandChangeCamera = CameraCommand.commandChangeCamera("front");
                                                }
                                                if (commandChangeCamera != null) {
                                                    bt_change_camera.setEnabled(false);
                                                    AiproInternet.AsyncHttpGet(commandChangeCamera.toString(),
                                                            new TextHttpResponseHandler() {
                                                                @Override
                                                                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                                                    if (responseString != null && responseString.toLowerCase().contains("ok")) {
                                                                        // Flipped only on an ok reply; the label is set at
                                                                        // once and again 100 ms later.
                                                                        mCareamid = mCareamid == 0 ? 1 : 0;
                                                                        setCameraIDStatus();
                                                                        // stop then play(800) rebuilds the player on the
                                                                        // switched source; the delayed start still checks
                                                                        // that the page is resumed and shown.
                                                                        stop();
                                                                        play(800);
                                                                    } else {
                                                                        Application.showToast(R.string.message_setting_failed);
                                                                        Log.e("MYZ", "onFail 13131313131");
                                                                    }
                                                                    Logd("LHP ChangeCamera Response : " + responseString);
                                                                    bt_change_camera.setEnabled(true);
                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            setCameraIDStatus();
                                                                        }
                                                                    }, 100);

                                                                }

                                                                @Override
                                                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                    Application.showToast(R.string.message_setting_failed);
                                                                    Log.e("MYZ", "onFail 14141414141");
                                                                    bt_change_camera.setEnabled(true);
                                                                }
                                                            });
                                                }
                                            } else if (statusLines[0].toLowerCase().equals("nosignal")) {
                                                iRearCamStatus = -1;
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setCameraIDStatus();
                                                    }
                                                }, 100);
                                            } else {
                                                iRearCamStatus = 0;
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setCameraIDStatus();
                                                    }
                                                }, 100);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Logd("LHP GetCameraCamid Response : " + responseString);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                bt_change_camera.setEnabled(true);
                                Application.showToast(R.string.message_setting_failed);
                                Log.e("MYZ", "onFail 15151515151");
                                Logd("LHP GetCameraCamid Error!");
                            }
                        });
            }
    }

    /**
     * Example: iRearCamStatus 1 with mCareamid 0 shows remote_camera_f, with 1 shows
     * remote_camera_r; 0 clears the text; -1 matches no branch and leaves the text as it was.
     */
    private void setCameraIDStatus() {
        if (iRearCamStatus == 0) {
            bt_change_camera.setText("");
        } else {
            if (mCareamid == 0 && iRearCamStatus == 1) {
                bt_change_camera.setText(R.string.remote_camera_f);
            } else if (mCareamid == 1 && iRearCamStatus == 1) {
                bt_change_camera.setText(R.string.remote_camera_r);
            }
        }
    }

    /**
     * Also carries mTime. A what == 2 message must hold a String in obj, which becomes the connect
     * tip while the progress bar, if set, is hidden; other what values are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String str = (String) msg.obj;
                setConnectTip(str);
                if (mProgressDialog != null) {
                    mProgressDialog.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Bar callbacks with no action on this page.
     */
    @Override
    public void onClickPhotograph() {

    }

    @Override
    public void onClickDelete() {

    }

    @Override
    public void onClickPreview() {

    }

    @Override
    public void onClickStop() {

    }
}
