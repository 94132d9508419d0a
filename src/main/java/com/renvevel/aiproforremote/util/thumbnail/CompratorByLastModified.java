/*
 * Compares the times without subtraction. For times 200 and 100 it returns -1, so the newer file
 * sorts first.
 */
package com.renvevel.aiproforremote.util.thumbnail;

import java.io.File;
import java.util.Comparator;

/** Orders files newest first, by last-modified time. */
public class CompratorByLastModified implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		long t1 = f1.lastModified();
		long t2 = f2.lastModified();
		return t1 < t2 ? 1 : (t1 > t2 ? -1 : 0);
	}
}
