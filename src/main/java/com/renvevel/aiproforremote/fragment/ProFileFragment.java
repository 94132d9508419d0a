/*
 * Shows the dash camera's storage breakdown and offers disconnect, manual and support actions.
 * initOther calls getSpace, which sends an HTTP GET for the DBFileSize property to the device's
 * CGI path. The OkHttp callback splits the plain-text reply into lines and fills the total,
 * normal, event, parking and photo views on the UI thread. The platform check decides which line
 * holds which value and whether values are bytes or kilobytes, so each branch must keep its own
 * formatter pair: sizeFormat with totalSizeFormat, or sizeFormatByKb with totalSizeFormatByKb.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.WebViewActivity;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

public class ProFileFragment extends MainFragment implements View.OnClickListener {
    /**
     * Bound in findWidget; getSpace's callback writes to the five space views, so they must be set
     * before a response arrives.
     */
    private TextView mEventSpace, mNormalSpace, mParkingSpace, mPhotoSpace, mTotalSpace, mManual, mDisconnect, mSupport;

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_pro_file;
    }

    @Override
    public void findWidget() {
        mEventSpace = (TextView) mView.findViewById(R.id.events_space);
        mNormalSpace = (TextView) mView.findViewById(R.id.normal_space);
        mParkingSpace = (TextView) mView.findViewById(R.id.parking_space);
        mPhotoSpace = (TextView) mView.findViewById(R.id.photo_space);
        mTotalSpace = (TextView) mView.findViewById(R.id.total_space);
        mManual = (TextView) mView.findViewById(R.id.manual);
        mDisconnect = (TextView) mView.findViewById(R.id.disconnect);
        mSupport = (TextView) mView.findViewById(R.id.support);
    }

    @Override
    public void initMember() {
    }

    @Override
    public void initWidget() {
        mDisconnect.setOnClickListener(this);
        mManual.setOnClickListener(this);
        mSupport.setOnClickListener(this);
    }

    @Override
    public void initOther() {
        getSpace();
    }

    private void getSpace() {
        // The request is asynchronous and both callbacks run on an OkHttp worker thread; a failure
        // is only logged, and the views keep whatever text they had.
        AiproInternet.OkhttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=DBFileSize",
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
                        Log.i("ZZZ", "状态获取onFailure" + exception.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Logd("--------getSdcardSpace onSuccess:" + result);

                        // A reply without "OK" is dropped and the views stay unchanged. The
                        // indexed reads below need at least eight lines on the kilobyte branch and
                        // seven on the other.
                        if (!result.contains("OK")) {
                            return;
                        }

                        // Each line is read as key=value, and only the text after the first "=" is
                        // parsed. Keys are never checked, so values are picked purely by position.
                        String[] lines = result.split("\n");

                        // Skips the update once the fragment is detached, when getActivity() has
                        // no activity to post to.
                        if (isAdded()) {
                            // Views are touched on the UI thread, not on OkHttp's.
                            getActivity().runOnUiThread(() -> {
                            if (Application.MODEL[2].equals(Application.getPlatform())) {
                                mTotalSpace.setText(totalSizeFormatByKb(lines));
                                mNormalSpace.setText(sizeFormatByKb(lines[4].substring(lines[4].indexOf("=") + 1)));
                                mEventSpace.setText(sizeFormatByKb(lines[5].substring(lines[5].indexOf("=") + 1)));
                                mParkingSpace.setText(sizeFormatByKb(lines[6].substring(lines[6].indexOf("=") + 1)));
                                mPhotoSpace.setText(sizeFormatByKb(lines[7].substring(lines[7].indexOf("=") + 1)));
                            } else {
                                mTotalSpace.setText(totalSizeFormat(lines));
                                mNormalSpace.setText(sizeFormat(lines[3].substring(lines[3].indexOf("=") + 1)));
                                mEventSpace.setText(sizeFormat(lines[4].substring(lines[4].indexOf("=") + 1)));
                                mParkingSpace.setText(sizeFormat(lines[5].substring(lines[5].indexOf("=") + 1)));
                                mPhotoSpace.setText(sizeFormat(lines[6].substring(lines[6].indexOf("=") + 1)));
                            }
                            });
                        }
                    }
                });
    }

    /**
     * Formats a byte count: up to 8 digits (below 100,000,000 bytes) gives megabytes with one
     * decimal, and longer strings give gigabytes with two. For example, "52428800" gives 50.0MB
     * and "2147483648" gives 2.00GB. The digit count alone picks the unit.
     */
    private String sizeFormat(String size) {
        String result;
        if (size.length() <= 8) {
            result = String.format("%.1f", Float.parseFloat(size) / 1024 / 1024) + "MB";
        } else {
            result = String.format("%.2f", Float.parseFloat(size) / 1024 / 1024 / 1024) + "GB";
        }
        return result;
    }

    /**
     * Kilobyte counterpart of sizeFormat: up to 6 digits is divided once by 1024 for MB, and
     * longer strings twice for GB. For example, "51200" gives 50.0MB and "2097152" gives 2.00GB.
     */
    private String sizeFormatByKb(String size) {
        String result;
        if (size.length() <= 6) {
            result = String.format("%.1f", Float.parseFloat(size) / 1024) + "MB";
        } else {
            result = String.format("%.2f", Float.parseFloat(size) / 1024 / 1024) + "GB";
        }
        return result;
    }

    private String totalSizeFormat(String[] lines) {
        float usedSize = 0;
        for (int i = 3; i < lines.length; i++) {
            usedSize = usedSize + Float.parseFloat(lines[i].substring(lines[i].indexOf("=") + 1));
        }
        return String.format("%.2f", (Float.parseFloat(lines[2].substring(lines[2].indexOf("=") + 1)) - usedSize) / 1024 / 1024
                / 1024) + "GB /" + sizeFormat(lines[2].substring(lines[2].indexOf("=") + 1)) + " " +
                getString(R.string.total_size_tips);
    }

    private String totalSizeFormatByKb(String[] lines) {
        float usedSize = 0;
        for (int i = 4; i < lines.length; i++) {
            usedSize = usedSize + Float.parseFloat(lines[i].substring(lines[i].indexOf("=") + 1));
        }
        return String.format("%.2f", (Float.parseFloat(lines[3].substring(lines[3].indexOf("=") + 1)) - usedSize) / 1024 / 1024)
                + "GB /" + sizeFormatByKb(lines[3].substring(lines[3].indexOf("=") + 1))
                + " " + getString(R.string.total_size_tips);
    }

    /**
     * Confirm dialog from a custom layout: only the agree button calls
     * DeviceWifiManager.stopConnect, and both buttons close the dialog.
     */
    private void showDisconnectDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.disconnect_dialog_layout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button agree = (Button) view.findViewById(R.id.btn_agree);

        cancel.setOnClickListener(v -> dialog.dismiss());
        agree.setOnClickListener(v -> {
            DeviceWifiManager.getInstance().stopConnect(getContext());
            dialog.dismiss();
        });
        dialog.show();
        // The width is applied after show(), once the dialog's window exists; the height wraps the
        // content.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout((int) getContext().getResources().getDimension(R.dimen.disconnect_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Each model button opens WebViewActivity with a PDF asset URI under the same extra key
     * onClick uses, then closes the dialog.
     */
    private void showManualDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.manual_dialog_layout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button model_2k = (Button) view.findViewById(R.id.ncp_dvr_2k);
        Button model_4k = (Button) view.findViewById(R.id.ncp_dvr_4k);

        cancel.setOnClickListener(v -> dialog.dismiss());
        model_2k.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("intent-extra_PDF_URI", "file:///android_asset/DTF-900DTF-922.pdf");
            startActivity(intent);
            dialog.dismiss();
        });
        model_4k.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("intent-extra_PDF_URI", "file:///android_asset/DTF-900DTF-922.pdf");
            startActivity(intent);
            dialog.dismiss();
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout((int) getContext().getResources().getDimension(R.dimen.disconnect_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disconnect:
                showDisconnectDialog();
                break;
            case R.id.manual:
                // The manual view opens the bundled PDF straight in WebViewActivity, passing its
                // asset URI under the "intent-extra_PDF_URI" key.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("intent-extra_PDF_URI", "file:///android_asset/DTF-900_DTF-922 User_Install_Manual.pdf");
                startActivity(intent);
                break;
            case R.id.support:
                // An implicit ACTION_VIEW intent hands the support page to whichever app handles
                // web links; startActivity throws ActivityNotFoundException if there is none.
                Intent intent_support = new Intent();
                intent_support.setAction(Intent.ACTION_VIEW);
                intent_support.setData(Uri.parse("https://vendor.example/dt12support/"));
                startActivity(intent_support);
                break;
        }
    }
}
