package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.manager.CommandSocket;

import java.net.URL;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Device commands that go to the camera through the CommandSocket.
 */
public class AmbaDeviceCommand {

	/** Starts recording when the camera is not recording. */
	public static void startRecord() {
		new GetRecordStatus(1).execute();
	}

	/** Tells the camera that the firmware sent to it is complete. */
	public static void CompleteUpdate() {
		CommandSocket.getInstance().send(CameraCommand.commandUrl("action=get&property=ApkOtaFwComplete"), null);
	}

	/** Gives the camera's own Wi-Fi a new name and password; the reply ends the change trace. */
	public static void setWifiSSIDOrPassword(String ssid, String password) {
		URL url = CameraCommand.commandUrl("action=set&property=Net.WIFI_AP.SSID&value=" + CameraCommand.encode(ssid)
				+ "&property=Net.WIFI_AP.CryptoKey&value=" + CameraCommand.encode(password));
		CommandSocket.getInstance().send(url, new OnDataFinishedListener() {
			@Override
			public void onDataSuccessfully(Object data) {
				SettingWifiSSIDOrPasswordTrace.getInstance().changeSuccess();
			}

			@Override
			public void onDataFailed() {
				SettingWifiSSIDOrPasswordTrace.getInstance().changeWifiInfoFailue();
			}
		});
	}

	/** Deletes one file on the camera, given by its path there. */
	public static void deleteFile(String path) {
		CommandSocket.getInstance().send(CameraCommand.commandDeleteFileUrl(path), null);
	}
}
