/*
 * Title bar widget with back, text, image-function and choose-all buttons and a "more" toggle,
 * built from the top_function_bar layout. Attributes read in initAttributeSet decide in initWidget
 * which buttons show and with what text, image and colors. Clicks on the back, text and function
 * buttons go through one shared listener, and toggle changes go through another. Both forward to
 * the TopFunctionBarInterface passed to setResponse, and events are dropped until it is set.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;

public class TopFunctionBar extends CustomGroupWidget {

	private Button btnText;
	private ImageButton imageBtnBack;
	private ImageButton imageBtnFunction; 
	private Button topfunctionbar_btn_choose_all;
	private ToggleButtonEx toggleBtnMore;
	private TextView titleText;
	private FrameLayout notificationFrameLayout;
	private TopFunctionBarBtnListener topFunctionBarBtnListener;
	private TopFunctionBarInterface topUserBarInterface;
	private RelativeLayout rl_root;
	String textBtnString;
	boolean bHaveMore;
	String title;
	Drawable drawable;
	int textColor;
	int bgColor;
	public TopFunctionBar(Context context) {
		super(context);
	}
	
	public TopFunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void initAttributeSet(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopFunctionBar);
		title = ta.getString(R.styleable.TopFunctionBar_topbar_title);
		textBtnString = ta.getString(R.styleable.TopFunctionBar_topbar_textBtn);
		// Defaults to false; when true, initWidget leaves the toggle visible and skips the
		// drawable and text button setup.
		bHaveMore = ta.getBoolean(R.styleable.TopFunctionBar_topbar_hasMore,false);
		drawable = ta.getDrawable(R.styleable.TopFunctionBar_topbar_btnDrawable);
		// 0 marks an unset color: initWidget applies textColor only when it is nonzero, so an
		// explicit color value of 0 is ignored as well.
		textColor = ta.getColor(R.styleable.TopFunctionBar_topbar_btnTextColor, 0);
		// 1 marks an unset background: with no rootBackground attribute, getColor returns 1 and
		// initWidget leaves rl_root's background as the layout set it.
		bgColor = ta.getColor(R.styleable.TopFunctionBar_topbar_rootBackground, 1);
		ta.recycle();
	}
	/**
	 * 函数名称：setResponse
	 * 函数功能：设置接口，以便TopFunctionBar的事件通知
	 * @param topUserBarInterface
	 */
	public void setResponse(TopFunctionBarInterface topUserBarInterface) {
		this.topUserBarInterface = topUserBarInterface;
	}

	
	@Override
	protected void initWidget() {
		// Reads fields set by initAttributeSet and findWidget, so both must have run before this.
		titleText.setText(title);
		if(!bHaveMore)
		{
			toggleBtnMore.setVisibility(View.GONE);
			// A drawable takes priority: when one is given, the text button is neither hidden nor
			// given text or color.
			if (drawable != null) {
				imageBtnFunction.setImageDrawable(drawable);
			}else
			{
				// With no textBtn attribute the text button is hidden; otherwise it gets the
				// string and any given color, which also goes to the choose-all button.
				if(textBtnString==null)
				{
					btnText.setVisibility(View.GONE);
				}
				else
				{
					if(textColor!=0)
					{
						btnText.setTextColor(textColor);
						topfunctionbar_btn_choose_all.setTextColor(textColor);
						
					}
					btnText.setText(textBtnString);
				}
			}
		}
		if(bgColor!=1)
			rl_root.setBackgroundColor(bgColor);
	}

	public void hideBackBtn(){
		imageBtnBack.setVisibility(View.GONE);
	}
	public void hideAllBtn(){
		topfunctionbar_btn_choose_all.setVisibility(View.GONE);
	}
	@Override
	protected void findWidget() {
		imageBtnBack = (ImageButton) findViewById(R.id.topfunctionbar_imagebtn_back);
		topfunctionbar_btn_choose_all = (Button) findViewById(R.id.topfunctionbar_btn_choose_all);
		btnText = (Button) findViewById(R.id.topfunctionbar_btn_register);
		titleText = (TextView) findViewById(R.id.topfunctionbar_tv_title);
		toggleBtnMore = (ToggleButtonEx) findViewById(R.id.topfunctionbar_togglebtnex_more);
		imageBtnFunction = (ImageButton) findViewById(R.id.topfunctionbar_imagebtn_function);
		notificationFrameLayout = (FrameLayout) findViewById(R.id.topfunctionbar_flayout_notification);
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
	
	}

	@Override
	protected void initMember() {
		// setBtnOnListener attaches this single instance to three buttons, so it must exist before
		// that method runs.
		topFunctionBarBtnListener = new TopFunctionBarBtnListener();
		super.initMember();
	}

	@Override
	protected void setBtnOnListener() {
		imageBtnBack.setOnClickListener(topFunctionBarBtnListener);
		btnText.setOnClickListener(topFunctionBarBtnListener);
		imageBtnFunction.setOnClickListener(topFunctionBarBtnListener);
		// The toggle reports its checked state rather than a click; the choose-all button gets no
		// listener here.
		toggleBtnMore.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(topUserBarInterface!=null)
							topUserBarInterface.onClickMore(isChecked);
					}
				}
		);
	}
	
    class TopFunctionBarBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checked on each click rather than when listeners are attached, so setResponse may be
			// called later.
			if (topUserBarInterface == null) {
				Loge("TopFunctionBar not set response interface");
				return;
			} 
		
			// Dispatches by view id: the text button maps to onClickChooseBtn, the image button to
			// onClickFunctionBtn and the back button to onClickBack; other ids are ignored.
			switch (v.getId()) {
			case R.id.topfunctionbar_btn_register:
				Log.i("DEV","点击了choose按键!!!!!");
				topUserBarInterface.onClickChooseBtn();
				break;
			case R.id.topfunctionbar_imagebtn_function:
				topUserBarInterface.onClickFunctionBtn();
				break;
			case R.id.topfunctionbar_imagebtn_back:
				Logd("141117 - topUserBarInterface");
				topUserBarInterface.onClickBack();
				break;
			default:
				break;
			}
		}
    }

	/**
	 * 获取TopFunctionBar的子控件，提供对子控件进行操作的接口，如修改titleText的显示内容；
	 * @return
	 */
    public TextView getTitleView(){
		return titleText;
	}
	/**
	 * Returns the "choose all" button.
	 */
    	public Button getChooseAll(){
		return topfunctionbar_btn_choose_all;
	}
	/**
	 * 参数: 负责修改“topfunctionbar_tv_title”的文字内容；
	 * @param strTitle
	 */	
	public void SetTitle(String strTitle) {
		             titleText.setText(strTitle);
	}

	/**
	 * 函数名称：hideBtnText
	 * 函数功能：隐藏文字按键btnText
	 */
	public void hideBtnText() {
		btnText.setVisibility(GONE);
	}

	public void setBtnTextString(String text) {
		btnText.setText(text);
	}
	
	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getViewsId() {
		return R.layout.top_function_bar;
	}
}
