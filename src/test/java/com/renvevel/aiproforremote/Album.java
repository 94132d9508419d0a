package com.renvevel.aiproforremote;

import static org.junit.Assert.assertTrue;

import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test side of the phone's album: its storage and real picture files in it. */
public final class Album {

	private Album() {
	}

	/**
	 * Stand-ins up and storage mounted; then the app's FileUtils reads the storage again (the app
	 * samples it once, when Application starts, which under Robolectric is before any test code).
	 * Returns the download folder.
	 */
	public static String mount() {
		StandIns.up();
		FileUtils.getInstance().init();
		FileSystemManager.getInstance().init();
		return FileSystemManager.getInstance().getFileDownDirectory();
	}

	/** A real 360x240 JPEG at path. */
	public static File jpg(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Idles the main looper until done, for at most 5 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
