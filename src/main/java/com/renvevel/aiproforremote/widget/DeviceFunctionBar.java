/*
 * Shows a bar of device control buttons whose visible set follows a mode, and forwards each button
 * tap to one DeviceFunctionBarInterface. initMember creates the shared click listener, findWidget
 * looks the buttons and labels up in the device_function_bar layout, and initWidget attaches that
 * listener. So initMember must run before initWidget or the buttons get a null listener, and
 * findWidget must run before it or the buttons are null. setMode and setChangeMode show or hide
 * the whole bar and call setBtnShowState, which animates single buttons in and out. Taps go
 * nowhere until setDeviceFunctionBarInterface is given a non-null interface.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;

public class DeviceFunctionBar extends CustomGroupWidget {

	/**
	 * Modes accepted by setMode; any other value falls to the default branch and leaves the bar
	 * unchanged.
	 */
	public static final int	MODE_NO_DEVICE		= 0;
	public static final int	MODE_NOT_ONLINE		= 1;
	public static final int	MODE_ONLINE			= 2;
	public static final int	MODE_LINKED			= 3;
	public static final int MODE_PLAY			= 4;
	
	/**
	 * Receiver of button taps; it stays null until setDeviceFunctionBarInterface is called, and
	 * while it is null every tap is dropped.
	 */
	DeviceFunctionBarInterface	deviceFunctionBarInterface;
	
	ImageButton					ib_Change;
	ImageButton					ib_FullScreen;
	ImageButton					ib_Photograph;
	ImageButton					ib_Preview;
	ImageButton					ib_Stop;
	ImageButton					ib_Setting;
	ImageButton					ib_Delete;
	TextView					tv_wifiName;
	TextView					tv_front;
	
	ImageView					iv_BeforeFullScreen;
	ImageView					iv_BeforeStop;
	ImageView					iv_BeforeSetting;
	ImageView					iv_BeforeDelete;
	ImageView					iv_AfterChange;
	ImageView					iv_BeforeDownload;
	/**
	 * One listener instance serves all seven buttons and tells them apart by view ID.
	 */
	BtnOnClickListener			btnOnClickListener;
	
	public DeviceFunctionBar( Context context, AttributeSet attrs ) 
	{
		super(context, attrs);
	}

	public DeviceFunctionBar(Context context) {
		super(context);
	}
	
	protected void initMember()
	{
		btnOnClickListener = new BtnOnClickListener();
		super.initMember();
	}
	@Override
	protected void findWidget() 
	{
		ib_Change		=       	(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_change);
		ib_FullScreen	=       	(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_fullscreen);
		ib_Photograph	=			(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_photograph);			
		ib_Preview		=			(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_preview);
		ib_Stop  		=			(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_stop);	
		ib_Setting		=			(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_setting);	
		ib_Delete		=			(ImageButton)		findViewById(R.id.devicefunctionbar_imagebtn_delete);	
		tv_wifiName		=			(TextView)			findViewById(R.id.devicefunctionbar_tv_wifiName);		
		tv_front		=			(TextView)			findViewById(R.id.tv_front);	
	}
	
	@Override
	protected void initWidget() 
	{
		ib_Change.setOnClickListener(btnOnClickListener);
		ib_FullScreen.setOnClickListener(btnOnClickListener);
		ib_Stop.setOnClickListener(btnOnClickListener);
		ib_Setting.setOnClickListener(btnOnClickListener);
		ib_Delete.setOnClickListener(btnOnClickListener);
		ib_Preview.setOnClickListener(btnOnClickListener);
		ib_Photograph.setOnClickListener(btnOnClickListener);
		 // The label is styled only when the layout provides it. Fake bold thickens the glyphs
		 // through the paint, and postInvalidate requests a redraw so the change shows.
		 if(tv_front != null)
		 {
			 Paint paint = tv_front.getPaint();             
			 if (paint != null)                 
			 {                     
				 paint.setFakeBoldText(true);
			 }
			tv_front.postInvalidate();
         }
		super.initWidget();
	}

	/**
	 * true puts the play icon on the stop button and false puts the pause icon there; only the
	 * image changes, not the button's visibility or click handling.
	 */
	public void SetImageIsPause(boolean bState)
	{
		if(bState)
		{
			ib_Stop.setImageResource(R.drawable.ic_play_video);
		}
		else
		{
			ib_Stop.setImageResource(R.drawable.ic_pause_video);
		}
	}
	
	/**
	 * Needs findWidget to have run, because tv_wifiName is used without a null check.
	 */
	public void setWifiName( String strWifiName )
	{
		tv_wifiName.setText( strWifiName );
	}
	
	public void  setMode(int mode)
	{
		switch(mode)
		{
		// Hides the whole bar with GONE. The buttons keep their own visibility states for when the
		// bar is shown again.
		case	MODE_NO_DEVICE:
				{
					hide();
				}
				break;
		// Not-online and online share one layout: full screen, stop, delete and photograph are
		// shown, and preview and setting are hidden.
		case	MODE_NOT_ONLINE:
		case	MODE_ONLINE:
				{
					Logd( "141229 - Mode_Online" );
					show();
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_fullscreen);
					setBtnShowState(false,R.id.devicefunctionbar_imagebtn_preview);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_stop);
					setBtnShowState(false,R.id.devicefunctionbar_imagebtn_setting);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_delete);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_photograph);
					Logd( "141229 - Mode_Online - setBtnShowState" );
				}
				break;
		// Linked and play set the same buttons as online but never touch preview, so a preview
		// button hidden by an earlier online mode stays hidden. No mode touches the change button.
		case	MODE_LINKED:
				{
					show();
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_fullscreen);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_stop);
					setBtnShowState(false,R.id.devicefunctionbar_imagebtn_setting);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_delete);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_photograph);
				}
				break;
		case	MODE_PLAY:
				{
					show();
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_fullscreen);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_stop);
					setBtnShowState(false,R.id.devicefunctionbar_imagebtn_setting);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_delete);
					setBtnShowState(true,R.id.devicefunctionbar_imagebtn_photograph);
				}
				break;
		default:
				break;		
		}
	}
	public void setDeviceFunctionBarInterface( DeviceFunctionBarInterface deviceFunctionBarInterface )
	{
		this.deviceFunctionBarInterface = deviceFunctionBarInterface;
	}
	/**
	 * The bar is always made visible. false hides the change button, but true does not show it
	 * again, so a change button hidden earlier stays hidden.
	 */
	public void setChangeMode( boolean isShow )
	{
		 show();
		 if( !isShow )
		 {
			 setBtnShowState( false , R.id.devicefunctionbar_imagebtn_change );
		 }			
		
	}
	public void show()
	{
		setVisibility(VISIBLE);
	}
	/**
	 * GONE rather than INVISIBLE, so the bar also gives up its layout space.
	 */
	public void hide()
	{
		setVisibility(GONE);
	}
	/**
	 * An unknown ID is ignored. A button already in the requested state is left alone, so its
	 * animation is not replayed, except that a show request made while an animation is still
	 * running starts the show animation: a running hide animation is thereby replaced, as its end
	 * would otherwise set the button GONE.
	 */
	public void setBtnShowState(boolean showState,int btnID)
	{	
		ImageButton imageBtn = null;
		// AnimationUtils loads a fresh animation on each call, so the end listener attached below
		// belongs to this request only.
		Animation anim = showState ? 
				         AnimationUtils.loadAnimation(Application.getInstance(), R.anim.btn_show) :
				         AnimationUtils.loadAnimation(Application.getInstance(), R.anim.btn_hide);
		
		final int value = showState ? View.VISIBLE : View.GONE;
		
		switch(btnID)
		{
		case R.id.devicefunctionbar_imagebtn_change:		
			Logd( "141229 - devicefunctionbar_imagebtn_change - showState = " + value );			
			imageBtn = ib_Change;					break;
		case R.id.devicefunctionbar_imagebtn_fullscreen:	imageBtn = ib_FullScreen;	break;
		case R.id.devicefunctionbar_imagebtn_photograph:	imageBtn = ib_Photograph;	break;
		case R.id.devicefunctionbar_imagebtn_preview:		imageBtn = ib_Preview;		break;
		case R.id.devicefunctionbar_imagebtn_stop:			imageBtn = ib_Stop;			break;
		case R.id.devicefunctionbar_imagebtn_setting:		imageBtn = ib_Setting;		break;
		case R.id.devicefunctionbar_imagebtn_delete:		imageBtn = ib_Delete;		break;			
		default:															break;
		}
		
		if(imageBtn == null)		return;
		
		Animation running = imageBtn.getAnimation();
		// Example: a hide request on a VISIBLE button gives value GONE, so it passes and starts
		// the hide animation. A second hide request during that animation also passes, because
		// visibility stays VISIBLE until the animation ends, and the hide restarts. A hide request
		// on a GONE button returns here.
		if(value == imageBtn.getVisibility() && !(showState && running != null && !running.hasEnded()))
			return;
		
		// A shown button becomes visible at once so its show animation can be seen. A hidden one
		// stays visible until the end listener sets it GONE.
		if(showState)
			imageBtn.setVisibility(value);	
		else
		{
			// Final copy so the anonymous listener can capture the button.
			final ImageButton ib = imageBtn;
			
			// Hide the button only after the hide animation has finished
			anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					ib.setVisibility(value);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});
		}
		imageBtn.startAnimation(anim);
		
	}
	/**
	 * Maps the clicked view's ID to one interface callback. Only the stop button passes the
	 * clicked view along; the others call with no arguments.
	 */
	class BtnOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(deviceFunctionBarInterface!= null){
				switch( v.getId() )
				{
					case	R.id.devicefunctionbar_imagebtn_change:			deviceFunctionBarInterface.onClickChangeDevice();	break;
					case	R.id.devicefunctionbar_imagebtn_fullscreen:		deviceFunctionBarInterface.onClickFullScreen();		break;
					case	R.id.devicefunctionbar_imagebtn_photograph:		Logd( "++++++ XYZ onClickPhotograph ++++++" );
																										deviceFunctionBarInterface.onClickPhotograph();		break;
					case	R.id.devicefunctionbar_imagebtn_preview:		deviceFunctionBarInterface.onClickPreview();break;
					case	R.id.devicefunctionbar_imagebtn_stop:			deviceFunctionBarInterface.onClickPauseOrPlay(v);			break;
					case	R.id.devicefunctionbar_imagebtn_setting:		deviceFunctionBarInterface.onClickSetting();		break;
					case	R.id.devicefunctionbar_imagebtn_delete:			deviceFunctionBarInterface.onClickDelete();			break;
					default:				break;
				}
			}
		}
	}
	/**
	 * Layout that the IDs used in findWidget are looked up in.
	 */
	@Override
	protected int getViewsId() 
	{
		return R.layout.device_function_bar;
	}

	@Override
	public Object getClassInstance() 
	{
		return this;
	}
}
