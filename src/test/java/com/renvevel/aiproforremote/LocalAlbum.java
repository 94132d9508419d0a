package com.renvevel.aiproforremote;

import android.graphics.Bitmap;

import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Test side of the phone's album: files put into its download folders as a download leaves them. */
public final class LocalAlbum {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private LocalAlbum() {
	}

	/** A real 360x240 JPEG at path. */
	public static File jpg(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** A new, unique file in Aipro/&lt;sub&gt;: a real JPEG for ".JPG", else clip bytes with a first frame. */
	public static File put(String sub, String suffix) throws IOException {
		File dir = new File(FileSystemManager.getInstance().getFileDownDirectory() + sub);
		dir.mkdirs();
		File f = new File(dir, "T9_" + System.nanoTime() % 100000000 + "_" + COUNT.incrementAndGet() + suffix);
		if (suffix.endsWith(".JPG")) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		} else {
			java.nio.file.Files.write(f.toPath(), new byte[4096]);
			Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, frame);
			ShadowMediaMetadataRetriever.addFrame(dir.getPath() + "//" + f.getName(), 1, frame);
		}
		// newest first wherever the album sorts by date
		f.setLastModified(System.currentTimeMillis() + 60000 + COUNT.get());
		return f;
	}
}
