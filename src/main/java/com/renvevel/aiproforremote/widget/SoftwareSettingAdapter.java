/*
 * Supplies rows for a settings list: each row shows one string from the given list as its label,
 * plus a fixed icon for the first four positions. Row views are inflated once and reused through a
 * ViewHolder kept in the view tag.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;

import java.util.ArrayList;

public class SoftwareSettingAdapter extends BaseAdapter
{
	ArrayList<String> mStrList;
	private LayoutInflater minflater;
	public SoftwareSettingAdapter( Context context,ArrayList<String> strList ) {

		mStrList = strList;
		minflater = LayoutInflater.from(context);

	}
	public int getCount() {
		return mStrList.size();
	}

	public Object getItem(int position) {
		return mStrList.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in the tag; otherwise the cached holder is reused and the tree is not
		// searched again.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.softwaresetting_adapter_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.text=(TextView) convertView.findViewById(R.id.softwaresetting_adapter_tv_settingname);
			viewHolder.imageSysmbol=(ImageView) convertView.findViewById(R.id.softwaresetting_adapter_iv_symbol);
			viewHolder.imageIcon=(ImageView) convertView.findViewById(R.id.softwaresetting_adapter_iv_icon);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.text.setText(mStrList.get(position));
		// Icons follow position, not label, so the list order must match: position 0 gets the wifi
		// icon, 3 the about icon, and positions from 4 on get no icon set here.
		if(position==0){
			viewHolder.imageIcon.setBackgroundResource(R.drawable.set_wifi);
		}else if(position==1){
			viewHolder.imageIcon.setBackgroundResource(R.drawable.seting_common);
		}else if(position==2){
			viewHolder.imageIcon.setBackgroundResource(R.drawable.seting_help);
		}else if(position==3){
			viewHolder.imageIcon.setBackgroundResource(R.drawable.setting_about);
		}
		return convertView;
	}

	 class ViewHolder{
		 public TextView text;
		 public ImageView imageSysmbol;
		 public ImageView imageIcon;
	 }
}
