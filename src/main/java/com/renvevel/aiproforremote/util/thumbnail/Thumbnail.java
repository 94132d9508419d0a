/*
 * Picks one media file from a directory and shows it in an ImageView, or hides the view when the
 * directory is empty. Each method lists the directory, orders it with CompratorByLastModified,
 * chooses a file and hands its path to a loader (MyVideoThumbLoader for videos, Glide for images).
 * No state is shared between calls, and nothing happens when the view is null or the directory
 * does not exist.
 */
package com.renvevel.aiproforremote.util.thumbnail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;

public class Thumbnail {
    /**
     * Takes the first file in sorted order whose upper-cased name contains ".MP4" or ".MOV" after
     * position 0, so "clip.mov" matches at index 4, while a bare ".mp4" gives 0 and is skipped.
     */
    public static void setVideoThumbnail(ImageView mIvVideo, String videospath) {
        if (mIvVideo != null) {
            File file = new File(videospath);
            if (file.exists()) {

                File[] video_files = file.listFiles();
                Arrays.sort(video_files, new CompratorByLastModified());
                // Falls back to the first file when no video is found
                int ret = 0;
                for (int i = 0; i < video_files.length; i++) {
                    // Uses a substring match, not a suffix check, so "a.mp4.txt" is also chosen.
                    if (video_files[i].getName().toUpperCase().indexOf(".MP4") > 0) {
                        ret = i;
                        System.out.println("+++++ LHP ++++++: " + video_files[i].getName());
                        break;
                    } else if (video_files[i].getName().toUpperCase().indexOf(".MOV") > 0) {
                        ret = i;
                        System.out.println("+++++ LHP ++++++: " + video_files[i].getName());
                        break;
                    }
                }

                if (video_files.length > 0) {
                    System.out.println("++++++ LHP Thumbnail  获取本地相册中的视频缩略图 ++++++ ：" + video_files[ret].getName());
                    MyVideoThumbLoader mVideoThumbLoader = new MyVideoThumbLoader();
                    // The tag holds the same full path that is passed to the loader on the next
                    // line.
                    mIvVideo.setTag(videospath + "/" + video_files[ret].getName());
                    mVideoThumbLoader.showThumbByAsynctack(videospath + "/" + video_files[ret].getName(), mIvVideo);
                    mIvVideo.setVisibility(View.VISIBLE);
                } else {
                    mIvVideo.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Uses the directory only to decide between showing and hiding the view; the given filename is
     * loaded as is, without being joined to videospath.
     */
    public static void setAllVideoThumbnail(ImageView mIvVideo, String videospath,String filename) {
        if (mIvVideo != null) {
            File file = new File(videospath);
            if (file.exists()) {
                File[] video_files = file.listFiles();
                Arrays.sort(video_files, new CompratorByLastModified());
                if (video_files.length > 0) {
                    System.out.println("++++++ LHP 获取本地相册中的视频缩略图 ++++++ ："+filename);
                    MyVideoThumbLoader mVideoThumbLoader = new MyVideoThumbLoader();
                    mIvVideo.setTag(filename);
                    mVideoThumbLoader.showThumbByAsynctack(filename, mIvVideo);
                    mIvVideo.setVisibility(View.VISIBLE);
                } else {
                    mIvVideo.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Works like setVideoThumbnail but matches only names containing ".JPG" after position 0, then
     * loads the chosen file directly with Glide.
     */
    public static void setImageThumbnail(ImageView mIvVideo, String videospath, Context context, float thumbnailSize) {
        if (mIvVideo != null) {
            File file = new File(videospath);
            if (file.exists()) {
                File[] video_files = file.listFiles();
                Arrays.sort(video_files, new CompratorByLastModified());
                // Falls back to the first file when no image is found
                int ret = 0;
                for (int i = 0; i < video_files.length; i++) {
                    if (video_files[i].getName().toUpperCase().indexOf(".JPG") > 0) {
                        ret = i;
                        System.out.println("+++++ LHP ++++++: " + video_files[i].getName());
                        break;
                    }
                }
                if (mIvVideo != null) {
                    if (video_files.length > 0) {
                        mIvVideo.setVisibility(View.VISIBLE);
                        // Glide's thumbnail(float) first shows a copy scaled by thumbnailSize,
                        // such as 0.1 for a tenth of the full size, while the full image loads.
                        Glide.with(context).load(new File(videospath + "/" + video_files[ret].getName())).thumbnail(thumbnailSize).into(mIvVideo);
                    } else {
                        mIvVideo.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


}
