/*
 * Drives an inline comment box. showComment reveals the input row, clears and focuses the
 * EditText, opens the keyboard and installs a key listener. sendComment posts the text through
 * AiproInternet.addComment for the stored shareId, then hides the row and keyboard. The caller's
 * TextHttpResponseHandler is passed through unchanged.
 */
package com.renvevel.aiproforremote.function;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.loopj.android.http.TextHttpResponseHandler;

public class CommentUtils {
    LinearLayout ll_comment_add;
    EditText et_comment;
    String shareId;
    Activity mActivity;

    public CommentUtils(LinearLayout ll_comment_add, EditText et_comment, String shareId, Activity activity) {
        this.ll_comment_add = ll_comment_add;
        this.et_comment = et_comment;
        this.shareId = shareId;
        this.mActivity = activity;
    }

    public void Logd(String string) {
        Application.Logd(getClass().getCanonicalName(), string);
    }

    public void showComment(TextHttpResponseHandler response) {
        Logd("is in addComment " + this.shareId);
        this.ll_comment_add.setVisibility(View.VISIBLE);
        this.et_comment.setText("");
        this.et_comment.setFocusable(true);
        this.et_comment.setFocusableInTouchMode(true);
        this.et_comment.requestFocus();
        // Back hides the row and keyboard but returns false, so the event is still handled as
        // usual; Enter sends and consumes the key. The key action is not checked, so each branch
        // runs for both key-down and key-up events.
        et_comment.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                BaseApplication.Logd("yzy", "onKey press");
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ll_comment_add.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    sendComment(response);
                    return true;
                }
                return false;
            }
        });
        this.shareId = this.shareId;
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the Back branch and
        // sendComment both do.
        inputMethodManager.showSoftInput(et_comment, InputMethodManager.SHOW_FORCED);

    }

    public void sendComment(TextHttpResponseHandler response) {
        // Empty text is ignored, and the row, keyboard and listener stay as they are, so the user
        // can keep typing.
        if (et_comment.getText().toString().equals("")) {
            return;
        }
        AiproInternet.addComment(et_comment.getText().toString(), this.shareId, response);
        ll_comment_add.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
        // Removing the listener ends this session; the next showComment installs a fresh one.
        et_comment.setOnKeyListener(null);
    }

}
