package com.renvevel.aiproforremote;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test side of the phone's album: storage as a freshly started app finds it, and files put into
 * its download folders as a download leaves them.
 */
public final class LocalAlbum {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private LocalAlbum() {
	}

	/**
	 * Stand-ins up, storage mounted. FileUtils samples the storage once, when the JVM's first
	 * Application (created before any @Before) builds it, and FileProvider keeps the first test's
	 * folders: both look at this test's storage again, as a process started on a phone would.
	 */
	public static void ready() {
		StandIns.up();
		FileUtils.getInstance().init();
		FileSystemManager.getInstance().init();
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
