/*
 * Feeds device list rows from a list of DeviceWifiState set through setList. Each row shows the
 * entry's WiFi name, a state icon, and a signal icon. The state icon is the selected image only
 * when that name equals the SSID held by DeviceLinkState. Rows are inflated once and then reused,
 * with a ViewHolder kept in each row's tag so the three child views are not looked up again. Until
 * setList is called the adapter reports no rows.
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
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.data.DeviceWifiState;
import com.renvevel.aiproforremote.function.BitmapCache;
import com.renvevel.aiproforremote.media.Media;

import java.util.List;

public class DeviceListAdapter  extends BaseAdapter
{
	private static final String TAG = "Aipro-GridviewAdapter";
	private void Logd(String text)  {Application.Logd(TAG,text);}
	private void Loge(String text)	{Application.Loge(TAG,text);}
	
	private LayoutInflater minflater;
	private List<DeviceWifiState> mDeviceStateList;
	private Context mContext;

	public DeviceListAdapter(Context context) 
	{
		minflater = LayoutInflater.from(context);
		mContext = context;
	}
	@Override
	public int getCount() 
	{
		// Returning 0 here also keeps getView from being called while the list is null.
		if(mDeviceStateList == null){
			Loge("You Need Set DeviceStateList");
			return 0;
		}
		return mDeviceStateList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Positions double as IDs, so an item's ID changes if the list order changes.
		return position;
	}
	public synchronized void update(Media media)
	{
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ViewHolder holder;
		// Only a freshly inflated row gets a new holder. A recycled row already carries the holder
		// that this branch stored in its tag.
		if (convertView == null) 
		{
			convertView = minflater.inflate(R.layout.devicelist_adapter_layout, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.devicelistlayout_text);
			holder.imageSignal = (ImageView) convertView.findViewById(R.id.devicelistlayout_imagesingal);
			holder.imageState = (ImageView) convertView.findViewById(R.id.devicelistlayout_imagestate);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(mDeviceStateList.get(position).mStrDeviceWifiName);
		
		// Set the device WiFi icon
		if( mDeviceStateList.get(position).mStrDeviceWifiName.equals(DeviceLinkState.getInstance().getWifiSSID()) )
		{
			holder.imageState.setImageBitmap(BitmapCache.GetFromResource(convertView, R.drawable.gridview_select));
		}		
		else
		{
			holder.imageState.setImageBitmap(BitmapCache.GetFromResource(convertView, R.drawable.devicewifi_state_off));
		}
		
		// The signal icon is set only when the magnitude exceeds 100. For example, -101 sets it,
		// while -60 clears whatever image the recycled row already had.
		if(Math.abs(mDeviceStateList.get(position).mISingalLevel) > 100)
		{
			holder.imageSignal.setImageBitmap(BitmapCache.GetFromResource(convertView, R.drawable.wifi_singallevel_4));
		}
		else
		{
			holder.imageSignal.setImageDrawable(null);
		}
		return convertView;
	}
	
	/**
	 * Keeps the caller's list object itself and notifies no observers, so the caller must call
	 * notifyDataSetChanged for a shown list to refresh.
	 */
	public void setList(List<DeviceWifiState> deviceWifiStateList){
		mDeviceStateList = deviceWifiStateList;
	}
	class ViewHolder {
		public TextView text;
		public ImageView imageSignal;
		public ImageView imageState;
	}
}
