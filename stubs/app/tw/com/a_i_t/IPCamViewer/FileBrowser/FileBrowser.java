/*
 * A stand-in written for this project for the camera vendor's library: reads the camera's file
 * list through its CGI, ?action=dir&property=<category>&cam=front|rear&from=<n>&count=<n>, whose
 * reply is "0\nOK\n" then one "File=<path on the camera>" line per file.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class FileBrowser {

	private final URL mCgiUrl;
	private final int mCount;
	private final boolean mRear;

	/** Lists the front camera's files, count entries a request. */
	public FileBrowser(URL cgiUrl, int count) {
		this(cgiUrl, count, false);
	}

	/** rear lists the rear camera's files instead. */
	public FileBrowser(URL cgiUrl, int count, boolean rear) {
		mCgiUrl = cgiUrl;
		mCount = count;
		mRear = rear;
	}

	/** Every file of the category from entry from on, asked page by page. Blocking. */
	public List<FileNode> getFileList(String category, int from) throws IOException, FileBrowserModel.ModelException {
		List<FileNode> files = new ArrayList<FileNode>();
		while (true) {
			URL url = new URL(mCgiUrl + "?action=dir&property=" + category + "&cam=" + (mRear ? "rear" : "front")
					+ "&from=" + from + "&count=" + mCount);
			String reply = CameraCommand.sendRequest(url);
			if (reply == null || !reply.contains("OK"))
				throw new IOException("no file list: " + url);
			int n = 0;
			for (String line : reply.split("\n")) {
				if (line.startsWith("File=")) {
					files.add(new FileNode(line.substring(5).trim()));
					n++;
				}
			}
			// A short page is the last one.
			if (n < mCount)
				return files;
			from += n;
		}
	}
}
