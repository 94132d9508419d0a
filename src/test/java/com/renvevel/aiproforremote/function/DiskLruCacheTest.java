package com.renvevel.aiproforremote.function;

import static org.junit.Assert.*;

import com.renvevel.aiproforremote.StandIns;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/** The calls PreviewAdapter makes on its video thumbnail cache. */
@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void missIsNullAndACommittedEntryOutlivesTheCache() throws Exception {
		File dir = folder.getRoot();
		// 10 * 1024 * 1024 is a 10 MiB size limit; the directory comes from TemporaryFolder, so
		// each run starts empty.
		DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10 * 1024 * 1024);
		// A key never written gives null, not an empty entry.
		assertNull(cache.get("a1b2"));

		DiskLruCache.Editor editor = cache.edit("a1b2");
		// While an editor for the key is open, a second edit of the same key returns null.
		assertNull(cache.edit("a1b2"));
		OutputStream out = editor.newOutputStream(0);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		editor.commit();
		// Flushing before reopening lets the separate cache opened on the same directory below
		// find the committed entry.
		cache.flush();

		// A new cache on the same directory proves the entry was written to disk, not just held in
		// memory.
		InputStream in = DiskLruCache.open(dir, 1, 1, 10 * 1024 * 1024).get("a1b2").getInputStream(0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { (byte) in.read(), (byte) in.read(), (byte) in.read() });
		// The fourth read returning -1 shows exactly the three committed bytes were stored.
		assertEquals(-1, in.read());
		in.close();
	}
}
