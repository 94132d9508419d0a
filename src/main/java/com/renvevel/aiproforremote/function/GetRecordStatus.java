package com.renvevel.aiproforremote.function;

import android.os.AsyncTask;

import com.renvevel.aiproforremote.app.Application;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Asks the camera for its recording state in the background and stores the parsed value in the
 * shared static Application.mRecordStatus. Depending on the operation chosen at construction, it
 * then sends the record command to start or stop recording.
 */
public class GetRecordStatus extends AsyncTask<URL, Integer, String> {
	/**
	 * 0 only reads the status, 1 starts recording and 2 stops it; other values behave like 0.
	 */
	int mOperation = 0;

    public GetRecordStatus(){

    }
	
    public GetRecordStatus(int operation) {
        super();

        mOperation = operation;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... params) {
		// The URL arguments are ignored; the status URL always comes from CameraCommand.
		String returnStr = null;
		URL url = CameraCommand.commandRecordStatusUrl();
		
		if (url != null)
            returnStr = CameraCommand.sendRequest(url);
		
		return returnStr;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				// Takes the text after "Camera.Preview.MJPEG.status.record=" up to the line
				// separator: a reply with "...record=Recording" followed by a line break gives
				// "Recording"; a reply without the key throws and is caught below.
				Application.mRecordStatus = (result.split("Camera.Preview.MJPEG.status.record=")[1]).split(System.getProperty("line.separator"))[0];	
				
				switch (mOperation) {
				case 0:
					break;
				case 1:	//开始录像
					if (!Application.mRecordStatus.equals("Recording")) {//DVR为非录像状态
						// The same record command is used to start and to stop, so it is sent only
						// when the current state differs from the one wanted.
						URL url = CameraCommand.commandCameraRecordUrl();
						if (url != null)
							new CameraCommand.SendRequest(false).execute(url);
					}
					break;
				case 2:	//停止录像
					if (Application.mRecordStatus.equals("Recording")) {//DVR为录像状态
						URL url = CameraCommand.commandCameraRecordUrl();
						if (url != null)
							new CameraCommand.SendRequest(false).execute(url);
					}
					break;
				}
			} catch (Exception e) {
                e.printStackTrace();
			}
		}

		super.onPostExecute(result);
	}
}
