/*
 * Holds a share button and a driving statistics button from the view_driving_display_bar layout,
 * and routes their taps to a DrivingDisplayBarInt set through setResponse. initMember creates the
 * shared listener that initWidget attaches, so initMember must run first. While no receiver is
 * set, taps are ignored.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.DrivingDisplayBarInt;

public class DrivingDisplayBar extends CustomGroupWidget{

	Button btn_Shared;
	Button btn_DrivingStaistics;
	
	DrivingDisplayBarInt drivingDisplayBarInt;
	BtnOnClickListener	btnOnClickListener;
	public DrivingDisplayBar(Context context) 
	{
		super(context);
	}

	public DrivingDisplayBar( Context context, AttributeSet attrs ) 
	{
		super(context, attrs);
	}
	@Override
	protected void findWidget() 
	{
		btn_Shared          = (Button)findViewById(R.id.btn_shared);
		btn_DrivingStaistics= (Button)findViewById(R.id.btn_driving_statistics);
	}
	@Override
	protected void initWidget() 
	{
		btn_Shared.setOnClickListener(btnOnClickListener);	
		btn_DrivingStaistics.setOnClickListener(btnOnClickListener);
		super.initWidget();
	}	
	@Override
	protected void initMember() 
	{
		btnOnClickListener = new BtnOnClickListener();
		super.initMember();
	}	
	
	public void setResponse(DrivingDisplayBarInt drivingDisplayBarInt)
	{
		this.drivingDisplayBarInt = drivingDisplayBarInt;
	}
	/**
	 * Enables or disables both buttons together. Disabled buttons take no clicks, so no callback
	 * fires while they are off.
	 */
	public void clickState( boolean isCanClick )
	{
		btn_Shared.setEnabled(isCanClick);
		btn_DrivingStaistics.setEnabled(isCanClick);
	}
	
	class BtnOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(drivingDisplayBarInt!= null)
			{
				// Dispatches by view ID, since one listener serves both buttons; any other ID is
				// ignored.
				switch ( v.getId() )
				{
					case R.id.btn_shared:
										drivingDisplayBarInt.onBtnShared();
										break;
					case R.id.btn_driving_statistics:
										drivingDisplayBarInt.onBtnDrivingStatistics();
										break;
					default:break;				
				}	
			}
		}
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getViewsId() 
	{
		return R.layout.view_driving_display_bar;
	}

}
