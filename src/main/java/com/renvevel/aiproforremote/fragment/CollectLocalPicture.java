/*
 * Lists local .JPG entries for a collection screen. onCreateView fills a list with matching files
 * and passes it through CollectUtils.getCollectData. Whatever that returns backs a CollectAdapter,
 * built with 1 as its third argument and the activity's showCollect extra, in a pull-to-refresh
 * list. The host must be a Collect activity, whose myRelativeLayout is read once at creation.
 * onResume only asks the adapter to redraw, so the content is built once per view creation.
 */
package com.renvevel.aiproforremote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvevel.aiproforremote.activity.Collect;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.function.CollectUtils;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.widget.CollectAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectLocalPicture extends Fragment {
	public PullToRefreshListView myPullRefreshListView;
	public CollectAdapter adapter;
	/**
	 * Ends up holding the list returned by getCollectData, not the one getLocalFile filled; the
	 * adapter is given this returned list.
	 */
	public List<Map<String, Object>> list;
	private MyHandler myHandler;
	/**
	 * Reset to false by MyHandler when a refresh fails.
	 */
	private boolean flag = false;
	RelativeLayout myRelativeLayout;
	private int showCollect = 0;
	public boolean hasChangeMargin = false;

	@Override
	public void onResume() {
		// The fragment lifecycle runs onCreateView before onResume, so adapter is already set
		// here.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.picture_title_list, container, false);

		// Throws ClassCastException if any activity other than Collect hosts this fragment.
		myRelativeLayout = ((Collect) getActivity()).myRelativeLayout;
		myPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_picture_list);
		list = new ArrayList<Map<String, Object>>() {
		};

		// 调此方法获取SD卡中特定格式后缀的文件
		FileUtils.getInstance().getLocalFile(list, ".JPG");

		list = CollectUtils.getCollectData(getActivity(), list);

		// Defaults to 0 when the intent carries no showCollect extra.
		showCollect = getActivity().getIntent().getIntExtra("showCollect", 0);
		adapter = new CollectAdapter(getActivity(), list, 1, showCollect);
		myHandler = new MyHandler();
		myPullRefreshListView.onRefreshComplete();
		myPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		myPullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (!hasChangeMargin) {
					// True once the last row is on screen, e.g. with a count of 10 as soon as
					// position 9 is visible.
					if (myPullRefreshListView.getRefreshableView()
							.getLastVisiblePosition() == myPullRefreshListView.getRefreshableView().getCount() - 1) {
						if (myRelativeLayout.getVisibility() == View.VISIBLE) {

						} else {

						}
					}
				}

			}
		});

		myPullRefreshListView.setAdapter(adapter);
		BaseApplication.Logd("yzy", " PreviewPicture is create");
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * What 1 ends a pending pull-to-refresh as a failure. It uses the no-argument Handler, bound
	 * to the thread that ran onCreateView.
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
