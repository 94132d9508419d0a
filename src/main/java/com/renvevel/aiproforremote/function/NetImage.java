/*
 * Fetches images over HTTP and stores the decoded bitmaps in ThumbnailCache under a key supplied
 * by the caller. There are two routes. getImageSyn runs a blocking HttpURLConnection request on
 * the calling thread and, when decoding succeeds, broadcasts an image-success action that carries
 * the key. getImage uses AsyncHttpClient and passes the response bytes to dealImage, which decodes
 * them, caches the bitmap, can show it in an ImageView and can write it as a PNG into the file
 * cache directory. Errors are only logged, so callers see results only through the cache, the
 * broadcast or the view.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

public class NetImage {

    /**
     * Tags each message with this class's canonical name, so log lines can be filtered by class.
     */
    public void Logd(String content)
    {
        Application.Logd(getClass().getCanonicalName(), content);
    }
    public static Object lock = new Object();

    /**
     * Synchronized on the instance, so concurrent calls on one NetImage run one after another. It
     * blocks for up to the connect and read timeouts in sendRequest, so it must not run on the
     * main thread.
     */
    public synchronized void getImageSyn(String picUrl, final Context context, final String keyName, final ImageView imageBtn, final boolean bSave)
    {
        Logd("getImage:" + picUrl);

        URL url = null;
        try {
            // A malformed picUrl throws here and ends up in the catch below, so no request is
            // made.
            url = new URL(picUrl);
            sendRequest(url,imageBtn,keyName);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Opens the connection with a 3 s connect timeout and an 8 s read timeout, without caches. Any
     * IOException is printed and swallowed, so the caller gets no signal of failure.
     */
    public void sendRequest(URL url,final ImageView imageBtn,String keyName){
        //定义HttpURLConnection对象，用于连接网络
        HttpURLConnection con;
        try {
            Log.i("CameraControlFragment",url.toString());
            //启动一个连接，通过HttpURLConnection实现
            con = (HttpURLConnection) url.openConnection();
            /* 设置是或使用缓存 */
            con.setUseCaches(false);
            /* 设置是否从HttpUrlConnection读入 */
            con.setDoInput(true);
            /* 设置连接超时时间 */
            con.setConnectTimeout(3000);
            /* 设置允许输入的时间 */
            con.setReadTimeout(8000);
            /* 连接到网络 */
            con.connect();
            /* 获取HttpURLConnection的返回码 */
            final int responseCode = con.getResponseCode();
            Log.i("CameraControlFragment","responseCode = "+responseCode);
            // Only an exact 200 is decoded. A 206 or 304, for example, leaves the cache untouched
            // and sends no broadcast.
            if (responseCode == 200){
                //响应码为OK表示成功接收到服务器传回的数据
                InputStream inputstream = con.getInputStream();
                try{
                    // decodeStream returns null when the body is not a decodable image, and then
                    // nothing is cached or broadcast.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
                    if(bitmap != null)
                    {
                        // The bitmap is cached before the broadcast, so receivers that look up
                        // keyName already find it.
                        ThumbnailCache.getInstance().addThumbToCache(keyName, bitmap);
                        //发送消息通知主界面更新界面
                        UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremote.image.success", keyName);
                    }
                }finally {
                    // Placed in finally, so the stream is closed even if decoding throws.
                    inputstream.close();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Asynchronous variant: the request returns at once and the handler callbacks do the work
     * later.
     */
    public void getImage(String picUrl, final Context context, final String keyName, final ImageView imageBtn, final boolean bSave )
    {
        // 视频文件取其缩略图
        if(picUrl.toUpperCase().contains(".MP4") && ! picUrl.toUpperCase().contains(".JPG")){
            picUrl = picUrl + ".jpg";
        }

        Logd("getImage:" + picUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        // 6 * 1000 = 6000 ms.
        client.setTimeout( 6 * 1000 ); // 6秒超时

        try {
            client.get( picUrl,
                    new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responsebody) {
                            // Other 2xx codes reach onSuccess too, but only 200 is processed.
                            if (statusCode == 200) {
                                Logd("getImage onSuccess!");
                                dealImage(context, keyName, imageBtn, responsebody, bSave);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responsebody, Throwable error) {
                            // A failure only logs; nothing is cached and the view keeps its
                            // current image.
                            error.printStackTrace();

                            Logd("getImage onFailture:" + statusCode);
                        }
                    });
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes responsebody, caches the result under keyName, then updates imageBtn and optionally
     * saves the image. Any exception, including from file writing, is logged and dropped.
     */
    private  void dealImage(final Context context, final String keyName, final ImageView imageBtn,  byte[] responsebody, boolean bSave)
    {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The display's dpi is the target density, and RGB_565 uses 2 bytes per pixel instead
            // of the 4 of ARGB_8888.
            options.inTargetDensity  = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;
            // RGB_565 可以节约内存，但是图片的显示可能有点色块，不是很精细
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Undecodable bytes give null here. The compress call further down then throws, and
            // the catch below logs it.
            Bitmap bitmap = BitmapFactory.decodeByteArray(responsebody, 0,
                    responsebody.length ,options);

            ThumbnailCache.getInstance().addThumbToCache(keyName, bitmap);

            if (imageBtn != null){
                // A GONE view does not get the bitmap, but the bitmap is still cached and can
                // still be saved.
                if(imageBtn.getVisibility()!= View.GONE){
                    imageBtn.setImageBitmap(bitmap);
                }
                // Saving is nested under imageBtn != null, so with a null view nothing is written
                // even when bSave is true.
                if(bSave) {
                    // The path is the cache directory string joined directly with keyName, so
                    // keyName must be a plain file name.
                    String fileName = FileSystemManager.getInstance().getFileCacheDirectory() + keyName;
                    FileOutputStream fos = new FileOutputStream(fileName);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();

                }
            }
        } catch (Exception e) {
            Logd(e.toString());
        }
    }


}
