/*
 * Shows a download notification and streams a file from a URL to disk, reporting progress through
 * that notification. When DownloadConfirmReceiver gets a broadcast, it builds the download
 * notification and starts a background thread that runs down_file. down_file reads the stream in 1
 * KB chunks, adds each chunk to downLoadFileSize and posts a message to handler. The handler turns
 * these messages into a percentage and a progress bar on its own thread. fileSize and
 * downLoadFileSize are shared between the download thread and the handler. notificationInit2 posts
 * a separate confirmation notification whose button fires a "download_sure" broadcast.
 */
package com.renvevel.aiproforremote.function;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renvevel.aiproforremote.activity.StartActAit;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NotificationManger {
    Context mcontext;
    private Notification mNotification;
    private NotificationManager mNotificationManager = null;
    /**
     * An inner class instance, so the receiver can call down_file and reach this manager's
     * notification fields.
     */
    DownloadConfirmReceiver receiver = new DownloadConfirmReceiver();
    /**
     * Set from Content-Length. A value of zero or less is rejected before any progress message, so
     * the division in case 1 never divides by zero.
     */
    private long fileSize ;
    long downLoadFileSize ;
    /**
     * The highest percentage shown so far. Because redraws happen only when it rises, the
     * notification updates at most about 100 times instead of once per 1 KB chunk.
     */
    int lastProgress = 0;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs it. The
     * manager must therefore be created on a looper thread, such as the main thread.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case -1:
                    // For -1, an "error" string is expected in the message's data bundle and shown
                    // as a long toast.
                    String error=msg.getData().getString("error");
                    Toast.makeText(Application.getInstance(),error, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Example: 512 of 2048 bytes gives 512*100/2048 = 25. Both values are long, so
                    // the multiplication does not overflow for large files.
                    int rate=(int) (downLoadFileSize*100/fileSize);
                    if( rate > lastProgress){
                        mNotification.contentView.setTextViewText(R.id.content_view_text1, "已下载"+rate+"%");
                        mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, rate, false);
                        // Uses notification ID 0, the same as notificationInit2, so each post
                        // replaces the other.
                        mNotificationManager.notify(0, mNotification);
                    }
                    lastProgress = rate;
                    Log.e("size", "文件"+downLoadFileSize+":"+fileSize+":"+rate);
                    break;
                case 2:
                    // Completion is shown as 100% whatever the last percentage was.
                    mNotification.contentView.setTextViewText(R.id.content_view_text1, "已下载完成");
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
                    mNotificationManager.notify(0, mNotification);
                    break;
            }
        }
    };


    public NotificationManger(Context context){
        mcontext = context;
    }
    /**
     * 通过url下载文件到指定目录
     * @param url
     * @param filePath
     * @throws IOException
     */
    public  void down_file(String url, String filePath) throws IOException {
        // Keeps the text after the last '/'. For example, "a/b/c.bin" gives "c.bin".
        String fileName=url.substring(url.lastIndexOf("/")+1);
        URL Url=new URL(url);
        URLConnection conn=Url.openConnection();
        conn.connect();
        InputStream is=conn.getInputStream();
        // getContentLength returns -1 when the server sends no length, which makes the next line
        // throw before any file is created.
        this.fileSize=conn.getContentLength();//根据响应获取文件大小
        if(this.fileSize<=0){throw new IOException("无法获知文件大小 ");}
        if(is==null){throw new RuntimeException("stream is null");}
        // filePath is joined directly with fileName, so filePath must end with a path separator.
        FileOutputStream fos=new FileOutputStream(filePath+fileName);
        byte buf[]=new byte[1024];
        downLoadFileSize=0;

        //通知
        sendMsg(0);
        Log.d("yzy",downLoadFileSize+","+fileSize);
        //开始下载
        do{
            //循环读取
            int numread=is.read(buf);
            // read returns -1 only at end of stream. Each chunk of 1 to 1024 bytes is written,
            // counted and reported.
            if(numread==-1){
                break;
            }
            fos.write(buf,0,numread);
            downLoadFileSize+=numread;

            // Posted for every chunk; the handler throttles the redraws using lastProgress.
            sendMsg(1);

        }while(true);
        // Sent only after the loop ends normally. An IOException thrown during reading skips it
        // and leaves the file open.
        sendMsg(2);
        try{
            fos.close();
            is.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Posts an empty message with the given flag to handler, so notification work happens on the
     * handler's thread rather than the download thread.
     */
    private void sendMsg(int flag){
        Message msg=new Message();
        msg.what=flag;
        handler.sendMessage(msg);
    }


    /**
     * Builds and posts the confirmation notification immediately. Tapping its body opens
     * StartActAit, while its confirm button sends the "download_sure" broadcast.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent for that broadcast.
     */
    private void notificationInit2(){
        Intent notificationIntent = new Intent(mcontext, StartActAit.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0, notificationIntent, 0);
        mNotificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_launcher;
        mNotification.contentView = new RemoteViews(mcontext.getPackageName(), R.layout.notification_view_sure);
        Intent intentBtn = new Intent("download_sure");
        PendingIntent peDown = PendingIntent.getBroadcast(mcontext, 0, intentBtn, PendingIntent.FLAG_CANCEL_CURRENT);
        mNotification.contentView.setOnClickPendingIntent(R.id.bt_comfirm, peDown);//设置按钮响应
        mNotification.contentIntent = contentIntent;//设置点击进入应用，点击按钮不进入应用
        mNotificationManager.notify(0, mNotification);
    }


    /**
     * Builds the download notification but does not post it. It first appears when the handler
     * processes a progress or completion message.
     */
    private void notificationInit(){
        Intent notificationIntent = new Intent(mcontext, StartActAit.class);

        PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0,
                notificationIntent, 0);
        mNotificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_launcher;
        //通知首次出现在通知栏时显示的文字
        mNotification.tickerText="固件下载";
        mNotification.contentView = new RemoteViews(mcontext.getPackageName(), R.layout.notification_view_download);
        mNotification.contentIntent = contentIntent;

    }
    public class DownloadConfirmReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("yzy","接收到广播");
            // The notification must be built before the thread starts, because the handler uses
            // mNotification and mNotificationManager.
            notificationInit();
            //开始下载
            new Thread(){
                @Override
                public void run() {
                    try {
                        // The host comes from the system property "aipro.cloud.host", falling back
                        // to a default. The file is saved into the directory that FileUtils
                        // reports as the SD path.
                        down_file("http://" + System.getProperty("aipro.cloud.host", "cloud.example") + "/cloud-ws/user/updating/download/M17W/397.GWR.15102115.koala", FileUtils.getInstance().getSDPATH());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }


    }

}
