/*
 * Starts Android share sheets for images and videos. Local paths become content URIs through a
 * FileProvider on Android N and later, and file URIs on older versions. toShareVideo and
 * toShareImageMul go through showTipBase, which finds a public method of this class by name using
 * reflection and invokes it on this instance. The single-file shares fall back to a text-only
 * intent when the path is empty or is not an existing file. showShareDesc asks for a description
 * in a dialog and submits it, together with the share entity, through AiproInternet.
 */
package com.renvevel.aiproforremote.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class ShareSdkUtils {
    Context context;

    /**
     * context starts every chooser and builds the dialog in showShareDesc; showing the dialog
     * needs an Activity context.
     */
    public ShareSdkUtils(Context context) {
        super();
        this.context = context;
    }

    // 通过反射调用分享方法：mulPicParam 为空时以两个字符串参数调用，否则以图片路径集合调用
    public void showTipBase(final String methorName,final ArrayList<String> mulPicParam, final String... param) {
        ConnectivityManager conmag=(ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        conmag.getActiveNetworkInfo();
        if (param.length >= 2) {
            Log.d("tanzy", "分享" + param[0] + "  "+ param[1] );
        }

            try {
                if(mulPicParam==null) {
                    // For example, toShareVideo("d", "/p") resolves doShareVideo(String, String).
                    // getMethod finds only public methods.
                    Method method = ShareSdkUtils.class.getMethod(methorName, String.class, String.class);
                    Log.d("tanzy", "method Name=" + method.getName());
                    method.invoke(getInstance(), (Object[]) param);
                }
                else{
                    // getMethod matches the exact runtime class, so a subclass of ArrayList would
                    // raise NoSuchMethodException, which is logged below.
                    ShareSdkUtils.class.getMethod(methorName,mulPicParam.getClass()).invoke(getInstance(),mulPicParam );
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("tanzy", "share error: " + e.toString());
            }
    }

    /**
     * Returns this instance, which is the receiver for the reflective calls.
     */
    public ShareSdkUtils getInstance() {
        return this;
    }

    public void showTip(final String methorName, final String... param) {
    }

    /**
     * Forwards only desc and imgPath; the other arguments do not affect the share.
     */
    public void toShareImage(final String titleUrl, final String desc, final String imgPath, final boolean ifShowInPlat, final Map<String, String> ShareEntity, final TextHttpResponseHandler responHandler)
    {
        toShareImage(desc, imgPath);
    }
    public void toShareImage(final String desc, String imgPath)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The path must be non-empty and name an existing regular file. A missing file or a
        // directory gives a text-only share of desc.
        if (null != imgPath && !imgPath.equals("")) {
            File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                shareIntent.setType("image/jpg");
                Uri u = null;
                // From Android N, exposing a file URI to another app throws, so a content URI is
                // built instead. The authority must match a provider declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(), "com.renvevel.aiproforremote.ait.NCPBDVR.fileProvider", file);
                } else {
                    u= (Uri.fromFile(file));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            } else {
                shareIntent.setType("text/plain");
            }
        } else {
            shareIntent.setType("text/plain");
        }
        // desc is sent as both subject and text, whether or not a file is attached.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, Application.getAppString(R.string.app_name)));
    }

    //分享视频
    public void doShareVideo(final String desc, String imgPath){
        Log.d("sss", "1111111111");
        Log.d("sss","doShareVideo"+desc+"imgPath"+imgPath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Log.d("sss", "222222");
        if (null != imgPath && !imgPath.equals("")) {
            final File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                shareIntent.setType("video/*");
                Log.d("sss", "33333");
                Uri u = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.d("sss", "44444");
                    Log.d("sss","u1="+Application.getInstance().getApplicationContext());
                    u = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(), "com.renvevel.aiproforremote.ait.NCPBDVR.fileProvider", file);
                    Log.d("sss", "5555");
                    Log.d("sss","u1="+u );

                }else {
                    u= (Uri.fromFile(file));
                    Log.d("sss2","u2="+u );

                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            } else {
                shareIntent.setType("text/plain");
            }

        }
        else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //分享给别人
        context.startActivity(Intent.createChooser(shareIntent, Application.getAppString(R.string.app_name)));
    }
    /**
     * Unlike the single-file shares, this does not check that the files exist. Every path is
     * converted and attached in list order under one MIME type.
     */
    public void doShareMulVideo(final String desc, ArrayList<String> imgPathList)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("video/*");

        ArrayList<Uri> ulist = new ArrayList<Uri>();



        for(int i=0;i<imgPathList.size();i++){
            File f = new File(imgPathList.get(i));
            Uri u = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws IllegalArgumentException for a path outside the provider's
                // configured roots, which ends the whole share.
                u = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(), "com.renvevel.aiproforremote.ait.NCPBDVR.fileProvider", f);
                Log.d("sharemulfile1","u1="+u );

            }
            else {
                u = (Uri.fromFile(f));
                Log.d("sharemulfile2","u2="+u );
            }
            ulist.add(u);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,ulist);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //分享给别人
        context.startActivity(Intent.createChooser(shareIntent, Application.getAppString(R.string.app_name)));
    }
    public void toShareVideo(final String desc, String imgPath) {

        showTipBase("doShareVideo",null,desc, imgPath);
    }
    public void toShareImageMul(ArrayList<String> imagePaths)
    {
        // Passes the list as mulPicParam with no strings, so showTipBase resolves
        // doShareImageMul(ArrayList).
        showTipBase("doShareImageMul",imagePaths);
    }
    /**
     * Subject and text come from a fixed string resource rather than from the caller.
     */
    public void doShareImageMul(ArrayList<String> imagePaths)
    {
        ArrayList<Uri> imageUris=new ArrayList<Uri>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String file : imagePaths) {
                imageUris.add(FileProvider.getUriForFile(Application.getInstance().getApplicationContext(), "com.renvevel.aiproforremote.ait.NCPBDVR.fileProvider", new File(file)));
            }
        }
        else
        {
            for (String file : imagePaths) {
                imageUris.add(Uri.fromFile(new File(file)));
            }
        }

        Intent shareIntent =new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Application.getAppString(R.string.picture_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, Application.getAppString(R.string.picture_share));
        shareIntent.setType("image/*");

        // No FLAG_ACTIVITY_NEW_TASK is set here, so context should be an Activity.
        context.startActivity(Intent.createChooser(shareIntent, Application.getAppString(R.string.app_name)));

    }

    /**
     * OK submits the typed text with ShareEntity and handles the response in responHandler. Cancel
     * only closes the dialog.
     */
    public void showShareDesc(final Map<String, String> ShareEntity, final TextHttpResponseHandler responHandler)
    {
        final EditText et_share=new EditText(context);
        new AlertDialog.Builder(context).setTitle("分享描述").setMessage("").setView(et_share).setPositiveButton(Application.getAppString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String desc=et_share.getText().toString();
                AiproInternet.addShareToPiaza(new AsyncHttpClient(), ShareEntity,desc,responHandler);
                // The map is cleared right after the upload call, so the caller's map is empty
                // after confirming but unchanged after cancelling.
                ShareEntity.clear();
                dialog.dismiss();
            }
        }).setNegativeButton(Application.getAppString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
