package com.dalrolio.timeline.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.CommentConfig;
import com.dalrolio.timeline.utils.CommonUtils;

/**
 * Comment input bar. When inflation finishes it inflates layout_editview into itself, makes the
 * body visible and wires the send icon. Send trims the text, shows a toast when nothing is left,
 * and otherwise passes the trimmed text to the OnEditTextViewClick listener if one is set.
 * updateEditTextBodyVisible stores the CommentConfig, shows or hides the soft keyboard and sets a
 * reply hint; it does not change the visibility of any view. Callers must wait for onFinishInflate
 * before using editText, sendIv or edittextbody, since they are null until then.
 */
public class CommentEditTextView extends LinearLayout {

    public EditText editText;
    public ImageView sendIv;
    public LinearLayout edittextbody;
    /**
     * Last config given to updateEditTextBodyVisible, which may be null.
     */
    public CommentConfig commentConfig;
    private OnEditTextViewClick onEditTextViewClick;

    public CommentEditTextView(Context context) {
        super(context);
    }

    public CommentEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a root given and attach set to true, inflate returns the root, so view is this
        // layout and both lookups search the same tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_editview,this, true);
        edittextbody = (LinearLayout) findViewById(R.id.editTextBodyLl);
        edittextbody.setVisibility(View.VISIBLE);
        editText = (EditText) view.findViewById(R.id.circleEt);
        sendIv = (ImageView) view.findViewById(R.id.sendIv);
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so input of only spaces counts as empty.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "评论内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no listener set the text is dropped without notice and stays in the field.
                if (onEditTextViewClick != null) {
                    onEditTextViewClick.onSendClick(content);
                }
            }
        });
    }

    /**
     * visibility only picks the keyboard action: VISIBLE focuses the field and opens the keyboard,
     * GONE closes it, and any other value, such as INVISIBLE, does neither.
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        this.commentConfig = commentConfig;
        if(View.VISIBLE==visibility){
            editText.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput(editText.getContext(), editText);
        }else if(View.GONE==visibility){
            //隐藏键盘
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
        // The hint is replaced only when a reply nickname is present; a later call with a null
        // config or nickname keeps the previous reply hint.
        if (commentConfig != null && commentConfig.replyUserNickname != null) {
            editText.setHint("回复"+commentConfig.replyUserNickname+"：");
        }
    }
    public void setOnEditTextViewClick(OnEditTextViewClick listener) {
        onEditTextViewClick = listener;
    }



    /**
     * Receives the trimmed, non-empty comment text when send is tapped.
     */
    public interface OnEditTextViewClick {
        void onSendClick(String content);
    }

}
