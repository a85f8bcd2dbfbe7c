/*
 * Builds a title bar from the view_title_bar layout. The constructor inflates it and looks up its
 * two image buttons and its title, and the setters then change their image, text, visibility and
 * click handling. The layout must hold the three IDs looked up here.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolio.timeline.R;

/**
 * Title bar: a left and a right image button around a centred title. A button shows once its image
 * is set.
 */
public class MyTitleBar extends RelativeLayout {
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView titleTextView;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true, so the layout's views become children of this bar and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftImageView = (ImageView) findViewById(R.id.title_bar_left);
        rightImageView = (ImageView) findViewById(R.id.title_bar_right);
        titleTextView = (TextView) findViewById(R.id.title_bar_title);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setLeftImageResource(int resId) {
        leftImageView.setImageResource(resId);
        leftImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Setting a listener does not make the button visible; the caller also sets its image.
     */
    public void setLeftClickListener(OnClickListener listener) {
        leftImageView.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(View.VISIBLE);
    }

    public void setRightClickListener(OnClickListener listener) {
        rightImageView.setOnClickListener(listener);
    }
}
