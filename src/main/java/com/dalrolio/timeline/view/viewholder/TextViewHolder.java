/*
 * Timeline row holder for text items. The base class is built with the value 2; initSubView
 * inflates the text body layout into the given ViewStub and keeps its ActionTextView. update runs
 * the base class update first and then fills the text view.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.widget.ActionTextView;

public class TextViewHolder extends BaseTimelineViewHolder {

    //上下文
    private Context mcontext;
    public ActionTextView contentTextView;//展示文本的

    public TextViewHolder(final Context context, View view) {
        super(context, view, 2);
        this.mcontext = context;

    }

    @Override
    public void initSubView(int viewType,ViewStub viewStub) {
        if(viewStub==null){
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.viewstub_txtbody);
        View subView = viewStub.inflate();
        ActionTextView textview = (ActionTextView) subView.findViewById(R.id.textview);
        // If the layout has no such view, contentTextView keeps its earlier value, which the next
        // line needs to be non-null.
        if(textview!=null){
            contentTextView = textview;
        }

        // The text view starts hidden.
        contentTextView.setVisibility(View.GONE);
    }

    @Override
    public void update(final TimelineItem timelineItem, int viewType) {
        super.update(timelineItem, viewType);
        // Empty text empties the view, so a reused holder drops the previous item's text.
        if (!TextUtils.isEmpty(timelineItem.getText())) {
            contentTextView.setText(timelineItem.getText());
        } else {
            contentTextView.setText("");
        }
    }

}
