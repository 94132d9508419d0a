/*
 * A stand-in written for this project for the camera vendor's library: the file browser's model,
 * of which the app uses only the exception for a file entry that cannot be made.
 */
package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

public class FileBrowserModel {

	public static class ModelException extends Exception {
		public ModelException(String message) {
			super(message);
		}
	}
}
