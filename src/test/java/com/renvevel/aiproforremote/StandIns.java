package com.renvevel.aiproforremote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import standin.CameraStandIn;
import standin.CloudStandIn;
import standin.UpdateStandIn;

/**
 * Test side of the host: starts the camera, cloud and update stand-ins once per test JVM on the
 * ports that the pom's surefire settings point the app at, and does the phone's part (on the
 * camera's Wi-Fi, storage mounted) for each test.
 */
public final class StandIns {

	public static CameraStandIn camera;
	public static CloudStandIn cloud;
	public static UpdateStandIn update;

	private StandIns() {
	}

	/** Starts the stand-ins if needed, then puts the phone on the camera's Wi-Fi. */
	public static synchronized void up() {
		try {
			if (camera == null) {
				File sd = new File("target/standin-sd");
				camera = CameraStandIn.start(port("aipro.dvr.ip"), sd);
				cloud = CloudStandIn.start(port("aipro.cloud.host"));
				update = UpdateStandIn.start(port("aipro.ota.host"));
			}
		} catch (BindException e) {
			throw new IllegalStateException("a stand-in port is taken; set -Dstandin.*.port", e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		joinCameraWifi();
	}

	/** The camera is the Wi-Fi's DHCP gateway, as on its own network. */
	public static void joinCameraWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 127 | 1 << 24; // 127.0.0.1, low byte first
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	public static void leaveCameraWifi() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
	}

	private static int port(String property) {
		String address = System.getProperty(property);
		return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}
}
