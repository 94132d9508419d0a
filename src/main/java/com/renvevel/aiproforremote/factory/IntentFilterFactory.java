/*
 * Builds IntentFilter objects for named groups of broadcast action strings, so that receivers can
 * register for one group with a single type code. getIntentFilter(type) starts from an empty
 * filter, while the two-argument form adds a group's actions to a filter the caller supplies and
 * returns that same object. Calling it again with the returned filter merges several groups into
 * one registration.
 */
package com.renvevel.aiproforremote.factory;

import android.content.IntentFilter;

import com.renvevel.aiproforremote.app.Application;

public class IntentFilterFactory {
	public static void Logd(String msg){
		Application.Logd("IntentFilterFactory", msg);
		
	}
	/**
	 * Group codes that getIntentFilter takes; each case adds a fixed set of action strings.
	 */
	public static final int INTENTFILTER_LOCALFILE_CHANGE = 0;
	public static final int INTENTFILTER_RECORDFILE = 1;
	public static final int INTENTFILTER_DEVICESTATE = 2;
	public static final int INTENTFILTER_DEVICELINKSTATE = 3;
	public static final int INTENTFILTER_LINKTRACE = 4;
	public static final int INTENTFILTER_WIFISTATE = 5;
	public static final int INTENTFILTER_WIFICHANGETRACE = 6;
	public static final int INTENTFILTER_LOCALFILEUPDATE = 7;
	public static final int INTENTFILTER_LOGINORLOGOUT_CHANGE = 8;
	public static final int INTENTFILTER_PRODUCT_CHANGE = 9;
	public static final int INTENTFILTER_CLOUD_DRIVING_RESOURCE_CHANGE = 10;
	public static final int INTENTFILTER_CLOUD_RESOURCE_CHANGE = 11;
	public static final int INTENTFILTER_DEVICE_CHANGE = 12;
	public static final int INTENTFILTER_REMOTE_SERVICE_CHANGE = 13;
	public static final int INTENTFILTER_REMOTE_GPS_CHANGE = 14;
	public static final int INTENTFILTER_REMOTE_GPS_HASPIC = 15;
	public static final int INTENTFILTER_NUM = 10;
	/**
	 * Returns a new filter holding only the actions of one group; an unknown code gives an empty
	 * filter.
	 */
	public static IntentFilter getIntentFilter(int type){
		return getIntentFilter(type,new IntentFilter());
	}
	
	/**
	 * Changes and returns the passed filter instead of copying it. For example, passing the result
	 * of INTENTFILTER_LOGINORLOGOUT_CHANGE in again with INTENTFILTER_PRODUCT_CHANGE yields one
	 * filter holding all five login, logout and product actions.
	 */
	public static IntentFilter getIntentFilter(int type, IntentFilter intentfilter){
		switch(type){
			// Shares its new-media and thumbnail actions with INTENTFILTER_LOCALFILEUPDATE, so a
			// receiver registered for both groups sees those broadcasts through either group.
			case INTENTFILTER_LOCALFILE_CHANGE:	
				intentfilter.addAction("search_completely");
				intentfilter.addAction("localmedia_addnewmedia");
				intentfilter.addAction("thumbnail_completely");
			break;
			case INTENTFILTER_RECORDFILE:
				intentfilter.addAction("get_recordfile_success");
			break;
			// INTENTFILTER_DEVICESTATE and INTENTFILTER_DEVICELINKSTATE add the same single
			// action, so either code gives an identical filter.
			case INTENTFILTER_DEVICESTATE:
				intentfilter.addAction("devicelink_state_change");
			break;
			case INTENTFILTER_DEVICELINKSTATE:
				intentfilter.addAction("devicelink_state_change");
			break;
			case INTENTFILTER_LINKTRACE:
				intentfilter.addAction("aiproforremote_link_device_failue");
				intentfilter.addAction("start_link_device");
				intentfilter.addAction("link_device_success");
				intentfilter.addAction("device_link_state_change");
			break;
			case INTENTFILTER_WIFISTATE:
				intentfilter.addAction("device_state_change");
				intentfilter.addAction("wifi_close_state");
				intentfilter.addAction("wifi_open");
				intentfilter.addAction("wifirestart_end");
			break;
			case INTENTFILTER_WIFICHANGETRACE:
				intentfilter.addAction("changewifiinfo_success");
				intentfilter.addAction("wifi_restart");
				intentfilter.addAction("changewifiinfo_failue");
				intentfilter.addAction("wifirestart_outtime");
				intentfilter.addAction("wifirestart_success_link");
			break;
			case INTENTFILTER_LOCALFILEUPDATE:
				intentfilter.addAction("localmedia_addnewmedia");
				intentfilter.addAction("localmedia_addnewmedia_collect");
				intentfilter.addAction("thumbnail_completely");
				intentfilter.addAction("localmedia_addnewmedia_NoUpload");
				intentfilter.addAction("localmedia_delmedia");
			break;
			case INTENTFILTER_LOGINORLOGOUT_CHANGE:
				intentfilter.addAction("aiproforcloud_login_success");
				intentfilter.addAction("aiproforcloud_logout_success");
				intentfilter.addAction("aiproforcloud_logout_timeout");
			break;
			case INTENTFILTER_PRODUCT_CHANGE:
				intentfilter.addAction("aiproforcloud_get_product_completely");
				intentfilter.addAction("aiproforcloud_remove_product");
			break;
			case INTENTFILTER_CLOUD_DRIVING_RESOURCE_CHANGE:
				intentfilter.addAction("aiproforcloud_get_driving_record");
				break;
				
			case INTENTFILTER_CLOUD_RESOURCE_CHANGE:
				intentfilter.addAction("aiproforcloud_get_resource_record");
				break;
				
			case INTENTFILTER_DEVICE_CHANGE:
				intentfilter.addAction("aiproforcloud_device_number_update");
				break;
			case INTENTFILTER_REMOTE_SERVICE_CHANGE:
				intentfilter.addAction("aiproforcloud_remote_service_linked");
				intentfilter.addAction("aiproforcloud_remote_service_break");
				intentfilter.addAction("aiproforcloud_remote_network_fail");
				intentfilter.addAction("aiproforcloud_get_remote_device_list");
				break;
				
			case INTENTFILTER_REMOTE_GPS_CHANGE:
				intentfilter.addAction("aiproforcloud_remote_gps_open");
				intentfilter.addAction("aiproforcloud_remote_gps_close");
				break;
			case INTENTFILTER_REMOTE_GPS_HASPIC:
				intentfilter.addAction("aiproforcloud_remote_live_map_pic");
				break;
			// An unknown code leaves the filter as it was passed in.
			default:break;
		}
		return intentfilter;
	}
}
