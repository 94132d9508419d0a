/*
 * Shows local .MOV entries in a pull-to-refresh list, built the same way as the picture
 * collection. Files matching the suffix go through CollectUtils.getCollectData, and the result
 * backs a CollectAdapter created with 0 as its third argument. While the fragment is resumed, a
 * broadcast receiver listens for the video action. Each broadcast ends any pending refresh and
 * redraws the list, reloading it from FileList's video list first when showCollect is 1. onResume
 * registers the receiver and onPause removes it, so updates only land between those two calls.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvevel.aiproforremote.activity.Collect;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.function.CollectUtils;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.widget.CollectAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectLocalVideo extends Fragment {
	public PullToRefreshListView myPullRefreshListView;
	public CollectAdapter adapter;
	public List<Map<String, Object>> list;
	private MyHandler myHandler;
	private boolean flag = false;
	boolean isfirst;
	RelativeLayout myRelativeLayout;
	private int showCollect = 0;
	public boolean hasChangeMargin = false;

	/**
	 * Runs on the main thread, since it is registered with a null handler, so it may touch the
	 * list and adapter directly.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseApplication.Logd("yzy", "----------PreviewVideo---BroadcastReceiver event--------"
					+ "intent.getaction=" + intent.getAction());
			// A pending refresh is settled here: removing what 1 stops MyHandler from later
			// reporting it as failed.
			if (flag) {
				myHandler.removeMessages(1);
				myPullRefreshListView.onRefreshComplete();
				flag = false;
			}

			// With any other showCollect value the data stays as built in onCreateView and is only
			// redrawn.
			if (showCollect == 1) {
				// Refilled in place, as the adapter shows this same list.
				adapter.clear();
				adapter.addAll(CollectUtils.getCollectData(getActivity(), FileList.getInstance().getVideoList()));
			}

			adapter.notifyDataSetChanged();
		}

	};

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvevel.aiproforremot.fragment.video");
		// Only senders holding BROADCAST_PERMISSION reach this receiver.
		getActivity().registerReceiver(broadcastReceiver, filter, Application.BROADCAST_PERMISSION, null);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.local_collect_fragment, container, false);
		myRelativeLayout = ((Collect) getActivity()).myRelativeLayout;
		myPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_video_list);
		list = new ArrayList<Map<String, Object>>() {
		};

		// 调此方法获取SD卡中特定格式后缀的文件
		FileUtils.getInstance().getLocalFile(list, ".MOV");

		// The adapter is built on this returned list, which the receiver later clears and refills.
		list = CollectUtils.getCollectData(getActivity(), list);

		// Defaults to 0, in which case broadcasts never reload the data.
		showCollect = getActivity().getIntent().getIntExtra("showCollect", 0);
		adapter = new CollectAdapter(getActivity(), list, 0, showCollect);
		myHandler = new MyHandler();
		myPullRefreshListView.setAdapter(adapter);
		myPullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (!hasChangeMargin) {
					// Matches once the last row is visible, e.g. position 9 of a count of 10.
					if (myPullRefreshListView.getRefreshableView()
							.getLastVisiblePosition() == myPullRefreshListView.getRefreshableView().getCount() - 1) {
						if (myRelativeLayout.getVisibility() == View.VISIBLE) {

						} else {

						}
					}
				}

			}
		});

		return v;
	}

	@Override
	public void onPause() {
		// Paired with onResume, which registers the receiver on this same activity again.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

	/**
	 * What 1 marks a refresh as failed. The broadcast receiver removes it when data arrives first.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(Application.getInstance(), "刷新失败", Toast.LENGTH_SHORT).show();
				myPullRefreshListView.onRefreshComplete();
				flag = false;
			}
		}
	}
}
