package com.renvevel.aiproforremote.util;

import com.renvevel.aiproforremote.function.UtilAssist;

import java.io.ByteArrayInputStream;
import java.io.File;

/** Small text files (visitor.txt, customer_version.txt, dvr_Fwversion.txt) kept in the app's SD path. */
public class FileUtils {

	/** The file's text, or null when there is no such file. */
	public static String getFile(String fileName) {
		String path = com.renvevel.aiproforremote.function.FileUtils.getInstance().getSDPATH() + fileName;
		if (!new File(path).isFile()) {
			return null;
		}
		return UtilAssist.ReadTxtFile(path);
	}

	/** Replaces the file's text with content. */
	public static void saveFile(String content, String fileName) {
		com.renvevel.aiproforremote.function.FileUtils.getInstance()
				.write2SDFromInput("", fileName, new ByteArrayInputStream(content.getBytes()));
	}
}
