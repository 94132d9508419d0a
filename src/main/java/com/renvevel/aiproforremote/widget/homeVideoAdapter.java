/*
 * Adapter whose rows are all the same no-device item: each call inflates lv_item_no_device anew,
 * and a tap on its text opens LinkAct.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.LinkAct;
import com.renvevel.aiproforremote.ait.R;

import java.util.ArrayList;

public class homeVideoAdapter extends BaseAdapter {
	/**
	 * getView never reads its contents; the list sets the row count and what getItem returns.
	 */
	ArrayList<String> mStrList;
	private LayoutInflater minflater;
	Context mcontext;
	public homeVideoAdapter( Context context,ArrayList<String> strList ) {
		mStrList = strList;
		minflater = LayoutInflater.from(context);
		mcontext=context;
	}
	@Override
	public int getCount() {
		return mStrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		 // convertView is not reused, so each row is a new view with its own click listener.
		 View mView = minflater.inflate(R.layout.lv_item_no_device, null);
		 TextView tv=(TextView) mView.findViewById(R.id.fragment_remote_tv_nodevice);
		 tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the context passed to the constructor, which the adapter keeps for its
				// whole life.
				Intent intent=new Intent(mcontext,LinkAct.class);
				mcontext.startActivity(intent);
			}
		});
	        return mView;
	}

}
