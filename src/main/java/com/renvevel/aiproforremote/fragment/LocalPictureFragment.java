/*
 * Shows local photos in a FileListView and carries out the actions chosen from its function bar.
 * initMember opens the greenDAO store of collected names, loads the shared media library, and
 * registers a receiver that refreshes the list adapter when local media are added, deleted or
 * thumbnailed. clickFunctionBarItem maps the action index to delete, share, info or third-party
 * share over the selected positions, and delete also drops matching collection rows through
 * removeCollectDb. onDestroy unregisters the receiver and closes the database, so the DAO must not
 * be used after it.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.FileListInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FileListView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片
 *
 */
public class LocalPictureFragment extends MainFragment implements
        FileListInterface {

    /**
     * typeIndex values from the function bar are matched against these. UPLOAD is 2 and INFO is 3,
     * out of declaration order, and 4 selects the third-party share.
     */
    public static final int FUNCTION_DELETE = 0;
    public static final int FUNCTION_SHARE = 1;
    public static final int FUNCTION_INFO = 3;
    public static final int FUNCTION_UPLOAD = 2;
    public static final int FUNCTION_SHARED = 4;

    public FileListView fileListView;
    /**
     * Created in initMember before initReceiver registers it, and unregistered in onDestroy.
     */
    BroadcastReceiverForFileFragment broadcastReceiverForFileFragment;

    /**
     * The DAO objects come from one writable database opened in initMember; collectDao is the one
     * removeCollectDb queries.
     */
    private DaoSession daoSession;
    private CollectDao collectDao;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;

    public LocalPictureFragment() {
        super(Application.getAppString(R.string.album_photo));
    }

    @Override
    public void Logd(String message) {
        Application.Logd(getClass().getCanonicalName(), message);
    }


    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_local_pic;
    }

    @Override
    public void initMember() {
        // Opens the greenDAO database named "db". DevOpenHelper drops and recreates all tables on
        // a schema upgrade, so collection records do not survive one. The writable handle stays
        // open for the fragment's lifetime and is closed in onDestroy.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this.getActivity(), "db", null);

        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);

        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();

        // The shared media library is asked to load before the receiver is created and registered.
        Application.getInstance().mediaLibrary.loadMediaItems(this.getActivity());

        broadcastReceiverForFileFragment = new BroadcastReceiverForFileFragment();
        initReceiver();

    }

    @Override
    public void initOther() {

    }

    @Override
    public void findWidget() {
        fileListView = (FileListView) mView.findViewById(R.id.fragment_file_filelistview);

    }

    @Override
    public void showFragment() {
        Logd("150123 - showFragment -- 1");
        super.showFragment();
    }

    @Override
    public void hideFragment() {
        Logd("150123 - hideFragment -- 1");
        super.hideFragment();
    }

    public void initReceiver() {
        Logd("150123 - initReceiver -- 1 - getActivity() = " + getActivity());
        // Without an activity nothing is registered. The permission argument limits delivery to
        // senders holding Application.BROADCAST_PERMISSION, and the null handler makes onReceive
        // run on the main thread.
        if (getActivity() != null) {
            IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(IntentFilterFactory.INTENTFILTER_LOCALFILEUPDATE);
            getActivity().registerReceiver(broadcastReceiverForFileFragment, intentFilter, Application.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void initWidget() {
        // Hands this fragment to the list as its FileListInterface callback.
        fileListView.setResponse(this);
    }

    class BroadcastReceiverForFileFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Additions, deletions and finished thumbnails all refresh the list adapter. The
            // filter is INTENTFILTER_LOCALFILEUPDATE, and these are the action strings this
            // receiver compares against.
            if (intent.getAction().equals("localmedia_addnewmedia") || intent.getAction().equals("localmedia_delmedia")) {
                fileListView.UpdateAdapter();
            } else if (intent.getAction().equals("thumbnail_completely")) {
                fileListView.UpdateAdapter();
            }
        }
    }


    @Override
    public void clickFunctionBarItem(int typeIndex, List<Integer> selectedPosition) {
        // The positions are copied into a local list declared final so the dialog listener can
        // capture it; the copy also keeps the selection fixed until confirm is pressed.
        final ArrayList delelteList = new ArrayList<Integer>();

        for (Integer position : selectedPosition
                ) {
            delelteList.add(position);
        }

        // FUNCTION_UPLOAD has no case, so it does nothing here.
        switch (typeIndex) {
            case FUNCTION_DELETE:
                final CustomDialog customDialog = new CustomDialog.Builder(getActivity())
                        .setTitle(Application.getAppString(R.string.del))
                        .setMessage(Application.getAppString(R.string.tip_sure_del)).setPositiveButton(Application.getAppString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Collection rows are removed first, while each position still
                                // indexes the adapter item the user picked, and only then does
                                // deleteMediaList remove the media by the same positions.
                                for (int position : (ArrayList<Integer>) delelteList
                                ) {

                                    removeCollectDb(fileListView.mPictureAdapter.getItem(position).getLocation(), 0);
                                }
                                MediaLibrary.getInstance().deleteMediaList(delelteList);
                                fileListView.mPictureAdapter.clearSelect();
                                fileListView.mPictureAdapter.mIsOptionState = true;
                            }
                        }).setNegativeButton(Application.getAppString(R.string.cancel2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                customDialog.show();

                break;
            case FUNCTION_SHARE:

                ArrayList<String> stringArrayList = new ArrayList<>();
                // Positions here index MediaLibrary's picture items, not the adapter. Broken
                // pictures are skipped with a toast each, and 1 to 9 remaining paths are required:
                // 10 selected with 2 broken share 8, while 10 intact ones are refused.
                for (int position : (ArrayList<Integer>) delelteList
                ) {
                    if (fileListView.mPictureAdapter.brokenPicList.contains(((AiproMedia) MediaLibrary.getInstance().getPictureItems().get(position)).getLocation())) {
                        Application.showToast("破损文件已忽略");
                        continue;
                    } else {
                        stringArrayList.add(((AiproMedia) MediaLibrary.getInstance().getPictureItems().get(position)).getLocation());
                    }
                }

                if (stringArrayList.size() < 1) {
                    Application.showToast("请选择文件！");
                    return;
                } else if (stringArrayList.size() > 9) {
                    Application.showToast("分享最多只能选择9张图片");
                    return;
                }
                RemoteManager.getInstance().showShareDialog(stringArrayList, 1, getActivity());
                break;
            case FUNCTION_INFO:
                // Info acts only on the first item of getMediaList(); third-party share on all selected.
                AiproMedia aiproMedia = (AiproMedia) fileListView.getMediaList().get(0);
                String infoLines[] = new String[]{Application.getInstance().getAppString(R.string.media_filepath) + aiproMedia.getLocation(), Application.getInstance().getAppString(R.string.media_size) + aiproMedia.getSize()};
                UtilAssist.showInfoDialog(getActivity(), aiproMedia.getTitle(), infoLines, aiproMedia.getPicture());
                break;
            case FUNCTION_SHARED://分享
                // More than one position goes to MediaLibrary.shareUtil; otherwise, with one
                // position or none, the first entry of getMediaList() is shared as a single image.
                if (delelteList.size() > 1) {
                    MediaLibrary.getInstance().shareUtil(getActivity(), delelteList);
                    break;
                }
                new ShareSdkUtils(getActivity()).toShareImage("", "行车图片分享",
                        ((AiproMedia) fileListView.getMediaList().get(0)).getLocation(),
                        false, null, null);
                break;
        }
    }

    /**
     * Matches on the file name only, upper-cased, so /sdcard/Aipro/img_01.jpg becomes IMG_01.JPG,
     * and stored names must be upper case to match. A path without a slash is used whole, because
     * lastIndexOf gives -1 and the index becomes 0. Only the first matching row is deleted, so any
     * duplicates after it stay. Failures such as a null url are printed and swallowed.
     */
    public void removeCollectDb(String url, int notCollect) {
        try {
            int index = url.lastIndexOf("/") + 1;
            String name = url.substring(index, url.length()).toUpperCase();
            BaseApplication.Logd("yzy", "-------fileName disCollect " + name);
            Collect collect = new Collect(null, name, notCollect);
            QueryBuilder<Collect> qb = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(name));
            if (qb.count() > 0) {
                collectDao.delete(qb.list().get(0));
            } else {
                BaseApplication.Logd("yzy", "-----delete failture------");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.Logd("yzy", "-----removeCollectDb failture------");
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the database closed before the superclass teardown; any
        // DAO call after this would use a closed database.
        getActivity().unregisterReceiver(broadcastReceiverForFileFragment);
        db.close();
        super.onDestroy();
    }
}
