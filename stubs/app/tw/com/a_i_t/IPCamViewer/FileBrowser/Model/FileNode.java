/*
 * A stand-in written for this project for the camera vendor's library: one file on the camera,
 * named by its path there (e.g. /SD/Emergency/2024_0101_121500F.MOV) or by its bare name.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

public class FileNode implements Comparable<FileNode> {

	public String mName;

	public FileNode(String name) throws FileBrowserModel.ModelException {
		if (name == null || name.isEmpty())
			throw new FileBrowserModel.ModelException("empty file name");
		mName = name;
	}

	/** By name, so a front file (…F.MOV) and its rear partner (…R.MOV) sort next to each other. */
	@Override
	public int compareTo(FileNode other) {
		return mName.compareTo(other.mName);
	}

	@Override
	public String toString() {
		return mName;
	}
}
