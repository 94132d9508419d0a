/*
 * Checks two things about FileUtils. Its album searches leave no SQLite database open, using the
 * snapshot helper from CollectUtilsTest. Its copy from an input stream gives null when the stream
 * fails after some data has arrived.
 */
package com.renvevel.aiproforremote.function;

import static com.renvevel.aiproforremote.function.CollectUtilsTest.openedSince;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.renvevel.aiproforremote.StandIns;
import com.renvevel.aiproforremote.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public final TestRule settled = StandIns.settled();

	@Before
	public void setUp() {
		StandIns.up();
	}

	@Test
	public void searchesOfTheAlbumLeaveNoDatabaseOpen() throws Exception {
		// Databases open before the calls are excluded, so only ones these searches leave open
		// make the assertion fail.
		List<SQLiteDatabase> before = openedSince(Collections.emptyList());
		// the first makes the Aipro folder that the second searches
		FileUtils.getInstance().getCollectFile(new ArrayList<>(), Application.getInstance());
		new FileUtils().searchAllFile(Application.getInstance());
		assertEquals(Collections.emptyList(), openedSince(before));
	}

	@Test
	public void streamBrokenPartwayGivesNoFile() {
		// The sequence yields 8192 zero bytes and then throws on the next read, a connection
		// dropping partway through a transfer.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[8192]), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// The partial stream makes write2SDFromInput return null instead of a file.
		assertNull(FileUtils.getInstance().write2SDFromInput("", "t4part.txt", broken));
	}
}
