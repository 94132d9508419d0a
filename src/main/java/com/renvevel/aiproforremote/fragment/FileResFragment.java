/*
 * Shows the device's local media as four tiles (photos, recorded videos, event videos and parking
 * videos), each with a file count and a preview image. On every resume a fresh FileUtils scan
 * fills the four lists. Empty lists get a placeholder icon and a hidden preview view. Non-empty
 * ones go through createThumb, whose worker thread posts a message that the handler turns into a
 * thumbnail load for that tile. Tapping a tile opens LocalResAct with extras naming the media
 * kind, and the two top buttons make MainAct's fragment manager add the DVR or file fragment;
 * findWidget must have bound the views before onResume uses them.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.Collect;
import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;

import java.util.ArrayList;

public class FileResFragment extends MainFragment implements
        MainFragmentManagerInterface {


    /**
     * Created in initMember; the two buttons in findWidget use MainAct's manager rather than this
     * one.
     */
    MainFragmentManager mainFragmentManager;
    Button bt_dvr;
    Button bt_local;
    ImageView lv_item_localPicture;
    ImageView lv_item_localVideo;
    ImageView lv_item_UrgentVideo;
    ImageView lv_item_parking_video;
    TextView tv_item_localPicture;
    TextView tv_item_localVideo;
    TextView tv_item_UrgentVideo;
    TextView tv_item_parkingVideo;
    ImageView mIvPictureRewind;
    ImageView mIVLocalVideoRewind;
    ImageView mIvUrgentVideoRewind;
    ImageView mIvParkingRewind;
    /**
     * Replaced on each onResume by the lists from a new FileUtils scan, then read there for the
     * empty checks and the counts in the labels.
     */
    ArrayList<String> PictureList;
    ArrayList<String> UrgentList;
    ArrayList<String> ParkingList;
    ArrayList<String> videoList;
    /**
     * Each counter goes up once per handled thumbnail message of its type, before the view lookup,
     * so a load that then fails still counts; the shown code never resets them.
     */
    int localVideoThumbCount = 0;
    int localPictureThumbCount = 0;
    int localUrgentThumbCount = 0;
    int localParkingThumbCount = 0;
    /**
     * The folders are built by plain concatenation, so mRoot must end with a path separator: with
     * a root of /sdcard/ the event folder is /sdcard/Aipro/emer/. Photos and recorded videos share
     * the Aipro/ folder.
     */
    String mRoot = FileUtils.getInstance().getSDPATH();
    String mVideoDownPath = mRoot + "Aipro/";
    String mUrgentDownPath = mRoot + "Aipro/emer/";
    String mParkingDownPath = mRoot + "Aipro/parking/";
    

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the fragment, and handleMessage runs there rather than on createThumb's worker thread.
     */
    final Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // What 1 is the only message kind handled; arg1 carries the tile type from
            // createThumb: 1 photos, 2 videos, 3 events, 5 parking.
            if (1 == msg.what) {
                // 获取缩略图
                try {
                    if (msg.arg1 == 2) {

                        localVideoThumbCount++;

                        mIVLocalVideoRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_localVideo);

                        // The directory is passed, not a file from the scanned list, so which file
                        // supplies the preview is decided inside Thumbnail.
                        Thumbnail.setVideoThumbnail(mIVLocalVideoRewind,
                                mVideoDownPath);

                    } else if (msg.arg1 == 1) {

                        localPictureThumbCount++;

                        mIvPictureRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_localPicture);

                        // Photos use the same Aipro/ folder as recorded videos, while the event
                        // and parking tiles each have their own subfolder.
                        Thumbnail.setImageThumbnail(mIvPictureRewind,
                                mVideoDownPath, getContext(), (float) 0.5);

                    } else if (msg.arg1 == 3) {

                        localUrgentThumbCount++;

                        mIvUrgentVideoRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_UrgentVideo);

                        Thumbnail.setVideoThumbnail(mIvUrgentVideoRewind,
                                mUrgentDownPath);

                    } else if (msg.arg1 == 4) {
                        // type 4 has no thumbnail to load

                    } else if (msg.arg1 == 5) {
                        localParkingThumbCount++;

                        mIvParkingRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_parking_video);

                        Thumbnail.setVideoThumbnail(mIvParkingRewind,
                                mParkingDownPath);
                    }
                } catch (Exception e) {
                    // Failures are only printed, so the tile keeps whatever image it had and the
                    // counter stays incremented.
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        }
    };

    public FileResFragment() {
        super("本地文件");
    }

    @Override
    public void Logd(String message) {
        Application.Logd(getClass().getCanonicalName(), message);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_album;
    }

    @Override
    public void initMember() {
        mainFragmentManager = new MainFragmentManager(this);
    }

    @Override
    public void findWidget() {
        bt_dvr = (Button) mView.findViewById(R.id.bt_dvr);
        bt_local = (Button) mView.findViewById(R.id.bt_local);

        // getActivity() is cast to MainAct, so these buttons work only while the fragment is
        // hosted by MainAct; any other host throws ClassCastException on click.
        bt_dvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logd("++++++ LHP DVR ++++++");
                ((MainAct) getActivity()).mainFragmentManager.addFragment(MainFragmentFactory.DVR_FRAGMENT);

            }
        });
        bt_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logd("++++++ LHP 本地 ++++++");
                ((MainAct) getActivity()).mainFragmentManager.addFragment(MainFragmentFactory.FILE_FRAGEMENT);

            }
        });


        lv_item_localPicture = (ImageView) mView.findViewById(R.id.lv_item_localPicture);
        lv_item_localPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tile extras: photos send type 1, videos type 2, and the event and parking tiles
                // also send type 2 with isUrgent 1 or 2. The same numbers appear as arg1 in
                // createThumb, except parking, which uses 5 there.
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 1);
                getActivity().startActivity(intent);
            }
        });

        lv_item_localVideo = (ImageView) mView.findViewById(R.id.lv_item_localVideo);
        lv_item_localVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 2);
                getActivity().startActivity(intent);
            }
        });

        lv_item_UrgentVideo = (ImageView) mView.findViewById(R.id.lv_item_UrgentVideo);
        lv_item_UrgentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 2);
                intent.putExtra("isUrgent", 1);
                getActivity().startActivity(intent);
            }
        });

        lv_item_parking_video = (ImageView) mView.findViewById(R.id.lv_item_parking_video);
        lv_item_parking_video.setOnClickListener((v)->{
            Intent intent = new Intent(getActivity(), LocalResAct.class);
            intent.putExtra("type", 2);
            intent.putExtra("isUrgent", 2);
            getActivity().startActivity(intent);
        });

        tv_item_localVideo = (TextView) mView.findViewById(R.id.tv_item_localVideo);
        tv_item_UrgentVideo = (TextView) mView.findViewById(R.id.tv_item_UrgentVideo);
        tv_item_localPicture = (TextView) mView.findViewById(R.id.tv_item_localPicture);
        tv_item_parkingVideo = (TextView) mView.findViewById(R.id.tv_item_parkingVideo);
        // The collection tile gets no field; its listener is attached straight to the looked-up
        // view and opens the Collect activity.
        mView.findViewById(R.id.lv_item_collect).setOnClickListener((v) -> getActivity().startActivity(new Intent(getActivity(), Collect.class)));

    }

    @Override
    public void initOther() {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void showFragment() {
        Logd("LHP - showFragment -- LocalResources -- 1");
        super.showFragment();
    }

    @Override
    public void hideFragment() {
        Logd("LHP - hideFragment -- LocalResources -- 1");
        super.hideFragment();
    }

    @Override
    public void onResume() {
        // A new FileUtils instance scans on each resume, so the lists and counts reflect storage
        // at the moment the fragment comes back.
        FileUtils utils = new FileUtils();
        utils.searchAllFile(getActivity());

        videoList = new ArrayList<>();
        videoList = utils.videoList;
        Logd("LHP - videoList : " + videoList);
        // A null or empty list shows a placeholder icon; otherwise a thumbnail load is queued with
        // type 2.
        if (videoList == null || videoList.size() <= 0)
            lv_item_localVideo.setImageResource(R.drawable.minivideo2);
        else createThumb(videoList, 2, 0);

        PictureList = new ArrayList<>();
        PictureList = utils.PictureList;
        if (PictureList == null || PictureList.size() <= 0)
            lv_item_localPicture.setImageResource(R.drawable.dvrpic2);
        else createThumb(PictureList, 1, 0);

        UrgentList = new ArrayList<>();
        UrgentList = utils.getLocalUrgentVideo(UrgentList, ".MP4");
        if (UrgentList == null | UrgentList.size() <= 0)
            lv_item_UrgentVideo.setImageResource(R.drawable.emer2);
        else createThumb(UrgentList, 3, 0);

        ParkingList = new ArrayList<>();
        ParkingList = utils.getParkingVideo(ParkingList, ".MP4");
        if (ParkingList == null | ParkingList.size() <= 0)
            lv_item_parking_video.setImageResource(R.drawable.emer2);
        else createThumb(ParkingList, 5, 0);

        // Each label is the category string followed by the count; for example, three scanned
        // videos give the video string plus (3).
        tv_item_localVideo.setText(Application.getAppString(R.string.video) + "(" + videoList.size() + ")");
        tv_item_UrgentVideo.setText(Application.getAppString(R.string.event) + "(" + UrgentList.size() + ")");
        tv_item_localPicture.setText(Application.getAppString(R.string.album_photo) + "(" + PictureList.size() + ")");
        tv_item_parkingVideo.setText(Application.getAppString(R.string.Parking_monitor) + "(" + ParkingList.size() + ")");

        // Only empty categories hide their preview view here; non-empty ones wait for the handler
        // to fill it.
        if (PictureList.size() < 1) {
            mIvPictureRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_localPicture);
            mIvPictureRewind.setVisibility(View.INVISIBLE);
        }
        if (UrgentList.size() < 1) {
            mIvUrgentVideoRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_UrgentVideo);
            mIvUrgentVideoRewind.setVisibility(View.INVISIBLE);
        }
        if (videoList.size() < 1) {
            mIVLocalVideoRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_localVideo);
            mIVLocalVideoRewind.setVisibility(View.INVISIBLE);
        }

        if(ParkingList.size() < 1){
            mIvParkingRewind = (ImageView) mView.findViewById(R.id.lv_rewind_item_parking_video);
            mIvParkingRewind.setVisibility(View.INVISIBLE);
        }

        super.onResume();
    }


    /**
     * pos is only compared with the list size, so with pos 0 a thread starts exactly when the list
     * is non-empty. The list contents never reach the handler, only the type does. The catch
     * covers starting the thread, not failures inside run, which happen on the new thread.
     */
    public void createThumb(final ArrayList<String> dataList, final int type, final int pos) {
        try {
            if (pos < dataList.size()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare() must run before Looper.loop() on this thread. The looper
                        // is told to quit first, so loop() returns and the thread ends.
                        Looper.prepare();
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = type;
                        // sendMessage queues onto the handler's own Looper, not this thread's, so
                        // quitting this thread's Looper afterwards does not drop the message.
                        handler.sendMessage(message);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
