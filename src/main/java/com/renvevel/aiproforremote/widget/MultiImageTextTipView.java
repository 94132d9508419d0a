/*
 * Shows one of up to six image-and-text tips defined in layout attributes, and spins the image
 * while a tip's action runs. The attribute constructor runs initAttribution, setViews, findWidget
 * and initCtrl in that order, building tipContentArray, inflating the layout, finding the image
 * and text, and showing tip 0 with a click listener. The plain constructor skips the attributes
 * and the listener. setTipType picks the current tip, and a click on the image starts the rotation
 * and reports the tip number to MultiImageTextResponse. changeTextExecuteState and
 * stopTextExecuteState then update the text only while bExecuteState is set.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

public class MultiImageTextTipView extends TipView {

    static final String TAG = "Aipro-MultiImageTextTipView";
    
    public void Logd (String str) {
        Application.Logd (TAG, str);
    }
    
    
    
    
    /**
     * Marks an absent tip count and serves as the exclusive lower bound of every index check.
     */
    static final int INT_INVALID = -1;
    /**
     * Number of configured tips. With the plain constructor it stays 0, so every index check fails
     * and setText and setImageResource do nothing.
     */
    int mTipTypeNum;
    /**
     * Index of the shown tip; it starts at 0 and can hold an out-of-range value after setTipType.
     */
    int mTipCurrentNo;
    int textColor;
    
    ImageView mImageView;
    TextView mTextView;
    

    public MultiImageTextTipView(Context context) {
        super(context);
        setViews();
        findWidget();
    }
    
    public MultiImageTextTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribution(attrs);
        setViews();
        findWidget();
        initCtrl();
    }
    

    void initAttribution(AttributeSet attrs){
        
        
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiImageTextTipView);   
        // A missing tip count (-1) leaves tipContentArray null.
        mTipTypeNum = mTypedArray.getInt(R.styleable.MultiImageTextTipView_mitv_tipNum,INT_INVALID);   
        if(mTipTypeNum==INT_INVALID){
            mTypedArray.recycle();
            return;
        }
        
        tipContentArray = new TipContent[mTipTypeNum];
        textColor = mTypedArray.getColor(R.styleable.MultiImageTextTipView_mitv_fontColor, 0);
        // Cases fall through so that every tip up to the configured count is filled
        switch(mTipTypeNum){
        // Counts outside 1 to 6 match no case, which leaves every slot of the array null.
        case 6:
            // Each drawable must be a BitmapDrawable or the cast throws.
            tipContentArray[5] = new TipContent(mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_text6),
                ((BitmapDrawable) mTypedArray.getDrawable(R.styleable.MultiImageTextTipView_mitv_image6)).getBitmap(),
                mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_execute6)); 
        case 5:
            tipContentArray[4] = new TipContent(mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_text5),
                ((BitmapDrawable) mTypedArray.getDrawable(R.styleable.MultiImageTextTipView_mitv_image5)).getBitmap(),
                mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_execute5)); 
        case 4:
            tipContentArray[3] = new TipContent(mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_text4),
                ((BitmapDrawable) mTypedArray.getDrawable(R.styleable.MultiImageTextTipView_mitv_image4)).getBitmap(),
                mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_execute4)); 
        case 3:
            tipContentArray[2] = new TipContent(mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_text3),
                ((BitmapDrawable) mTypedArray.getDrawable(R.styleable.MultiImageTextTipView_mitv_image3)).getBitmap(),
                mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_execute3)); 
        case 2:
            tipContentArray[1] = new TipContent(mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_text2),
                ((BitmapDrawable) mTypedArray.getDrawable(R.styleable.MultiImageTextTipView_mitv_image2)).getBitmap(),
                mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_execute2)); 
        case 1:
            tipContentArray[0] = new TipContent(mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_text1),
                ((BitmapDrawable) mTypedArray.getDrawable(R.styleable.MultiImageTextTipView_mitv_image1)).getBitmap(),
                mTypedArray.getString(R.styleable.MultiImageTextTipView_mitv_execute1)); 
        
            break;
        }
        // Recycled on the normal path as well as the early return, so the TypedArray always goes
        // back to the system.
        mTypedArray.recycle();
    }
    
    void setViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent and then added to this view, so findWidget can
        // reach its children through findViewById.
        View rootView = inflater.inflate(R.layout.view_imagetext_tipview_layout, null);
        addView(rootView);
    }
    
    void findWidget(){
        // Requires setViews to have run first.
        mImageView = (ImageView)findViewById(R.id.view_imagetext_tipview_iv_image);
        mTextView = (TextView)findViewById(R.id.view_imagetext_tipview_tv_texttip);
    }

    
    /**
     * One tip: its display text, the optional text shown while its action runs (null when built
     * with two arguments or when the attribute is missing), and its image.
     */
    public class TipContent{
        String textTip;
        String textExecute;
        Bitmap imageTip;
        
        public TipContent(String strText,Bitmap bpImage){
            textTip = strText;
            imageTip = bpImage;
        }
        public TipContent(String strText,Bitmap bpImage,String strExecute){
            textTip = strText;
            imageTip = bpImage;
            textExecute = strExecute;
        }
    }
    
    TipContent[] tipContentArray;
    
    
    /**
     * Receives the current tip number on every image click, including an out-of-range number.
     */
    public interface MultiImageTextResponse{
        void clickImage(int clickTipNo);
    }
    
    MultiImageTextResponse multiImageTextResponse;
    
    public void setMultiImageTextResponse(MultiImageTextResponse clickTipViewresponse){
        multiImageTextResponse = clickTipViewresponse;
    }
    
    
    void initCtrl(){
        // Shows the first tip; this depends on slot 0 being filled, which the fall-through does
        // for counts 1 to 6.
        if(mTipTypeNum!=INT_INVALID){
            mImageView.setImageBitmap(tipContentArray[0].imageTip);
            mTextView.setText(tipContentArray[0].textTip);
        }
        mImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only a configured tip with execute text spins and shows it; the listener is
                // told of the click either way.
                if(mTipCurrentNo>INT_INVALID&&mTipCurrentNo<mTipTypeNum&&tipContentArray[mTipCurrentNo].textExecute != null){
                    startAnimal();
                    mTextView.setText(tipContentArray[mTipCurrentNo].textExecute);
                }
                if(multiImageTextResponse != null){
                    multiImageTextResponse.clickImage(mTipCurrentNo);
                }
            }
        });
        mTextView.setTextColor(textColor);
    }
    
    /**
     * Stores the image for that tip and shows it at once, even if another tip is the current one.
     */
    public void setImageResource(Bitmap bpImage,int indexImg){
        if(indexImg>INT_INVALID&&indexImg<mTipTypeNum){
            tipContentArray[indexImg].imageTip = bpImage;
            mImageView.setImageBitmap(bpImage);
        }
    }
    
    /**
     * Stores the text for that tip and shows it at once, even if another tip is the current one.
     */
    public void setText(String strText,int indexTxt){
        if(indexTxt>INT_INVALID&&indexTxt<mTipTypeNum){
            tipContentArray[indexTxt].textTip = strText;
            mTextView.setText(strText);
        }
    }
    
    /**
     * The text changes only when clickTipNo is still the current tip and the rotation is running.
     * For example, once setTipType has moved to another tip, a late message for the old tip is
     * dropped.
     */
    public void changeTextExecuteState(int clickTipNo,String strMsg){
        if(mTipCurrentNo == clickTipNo){
            if(bExecuteState){
                mTextView.setText(strMsg);
            }
        }
    }
    /**
     * Applies the same check for the text, but the rotation always stops, even if the tip has
     * changed.
     */
    public void stopTextExecuteState(int clickTipNo,String strMsg){
        if(mTipCurrentNo == clickTipNo){
            if(bExecuteState){
                mTextView.setText(strMsg);
            }
        }
        stopAnimal();
    }
    
    /**
     * The number is stored even if it is out of range; in that case nothing is redrawn and later
     * clicks skip the execute text. stopAnimal clears any rotation left over from the previous
     * tip.
     */
    public void setTipType(int tipType){
        mTipCurrentNo = tipType;
        showTip();
        stopAnimal();
        if(tipType>INT_INVALID&&tipType<mTipTypeNum){
            mImageView.setImageBitmap(tipContentArray[tipType].imageTip);
            mTextView.setText(tipContentArray[tipType].textTip);
        }
    }
    
    
    /**
     * Sets bExecuteState so later text updates are accepted. The image then turns a full circle
     * about its center every 1000 ms and repeats until stopAnimal clears it.
     */
    public void startAnimal(){
        bExecuteState = true;
        RotateAnimation RotateAnime = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);//设定旋转角度和轴心的位置
        RotateAnime.setDuration(1000);//旋转速度
        RotateAnime.setRepeatCount(Animation.INFINITE);//循环多少次 
        mImageView.startAnimation(RotateAnime);
    }
    
    public void stopAnimal(){
        bExecuteState = false;
        mImageView.clearAnimation();
    }
    
    boolean bExecuteState;
    
    @Override
    public void hideTip(){
        // Stops the rotation and resets bExecuteState before the tip is hidden.
        stopAnimal();
        super.hideTip();
    }

    /**
     * The view never consumes touches itself, so any touch the image's click listener does not
     * take passes back to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
