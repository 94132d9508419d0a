/*
 * Maps a numeric tab or page id to a new fragment instance for the main screen. Each call builds a
 * fresh fragment, and ids with no case give null.
 */
package com.renvevel.aiproforremote.factory;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.fragment.DVRFileFragment;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;
import com.renvevel.aiproforremote.fragment.ProFileFragment;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;

public class MainFragmentFactory {
	public static final int FILE_FRAGEMENT = 0;
	public static final int REMOTE_FRAGEMENT = 1;
	public static final int SETTING_FRAGEMENT = 2;
	public static final int RES_Video_Fragment = 4;
	public static final int PIC_FRAGEMENT = 5;
	public static final int LOGIN_FRAGEMENT = 9;
	public static final int BASEINFO_FRAGEMENT = 10;
	public static final int DVR_FRAGMENT = 11;
	public static final int PRO_FILE_FRAGMENT = 15;
	
	public static final int MINE_FRAGEMENT = 6;
	public static final int MINE_FRAGEMENT2 = 14;

	public static final int ITEMNUM = 3;

	/**
	 * Logs every request to standard output. LOGIN_FRAGEMENT, BASEINFO_FRAGEMENT, MINE_FRAGEMENT,
	 * MINE_FRAGEMENT2 and any other id without a case return null, so callers must check for null.
	 */
	public static MainFragment getFunctionItem(int item) {
		System.out.println("++++++ DEV MainFragmentFactory MainFragment getFunctionItem ++++++ : " + item);
		MainFragment m = null;
		switch (item) {
		case FILE_FRAGEMENT:
			m = new FileResFragment();
			break;
		case REMOTE_FRAGEMENT:
			// Builds an RTSP address on Application.DVR_IP with the path liveRTSP/v1 when no
			// default H.264 URL is set or when the platform equals MODEL[2]; otherwise it streams
			// from DEFAULT_H264_URL.
			if(Application.DEFAULT_H264_URL.isEmpty() || Application.getPlatform().equals(Application.MODEL[2]))
			m = StreamPlayerFragment.newInstance("rtsp://"+Application.DVR_IP+"/liveRTSP/v1");
			else 
			m = StreamPlayerFragment.newInstance(Application.DEFAULT_H264_URL);
			break;
		case SETTING_FRAGEMENT:
			m = new SettingFragment();
			break;
		case RES_Video_Fragment:
			m = new LocalVedioFragment();
			break;
		case PIC_FRAGEMENT:
			m = new LocalPictureFragment();
			break;
		case DVR_FRAGMENT:
			m = new DVRFileFragment();
			break;
			
		case PRO_FILE_FRAGMENT:
			m = new ProFileFragment();
			break;
			
		default:
			break;
		}
		return m;
	}
}
