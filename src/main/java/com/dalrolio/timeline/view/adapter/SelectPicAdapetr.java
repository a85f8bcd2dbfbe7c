/*
 * Backs a picture grid whose cells 0 to picpath.size()-1 show thumbnails decoded from the file
 * paths, with a last "+" cell that stands for adding more. The adapter reads picpath live, so a
 * caller changes the list and calls notifyDataSetChanged to refresh. getItem returns null for the
 * "+" cell.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.timeline.R;

import java.util.List;

/**
 * Grid of the pictures chosen for a new post, over the list it is given (picpath), followed by an
 * "add" cell while fewer than MAX_PICTURES are chosen.
 */
public class SelectPicAdapetr extends BaseAdapter {
    private static final int MAX_PICTURES = 9;
    private static final int THUMB_SIZE = 200;
    private Context context;
    public List<String> picpath;

    public SelectPicAdapetr(Context context, List<String> picpath) {
        this.context = context;
        this.picpath = picpath;
    }

    @Override
    public int getCount() {
        // Example: 3 paths give 4 cells with the "+" at position 3; 9 paths give 9 cells and no
        // "+".
        return picpath.size() < MAX_PICTURES ? picpath.size() + 1 : picpath.size();
    }

    @Override
    public Object getItem(int position) {
        return position < picpath.size() ? picpath.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_pic, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.pic_image);
        TextView label = (TextView) convertView.findViewById(R.id.pic_label);
        if (position < picpath.size()) {
            imageView.setImageBitmap(decodeThumbnail(picpath.get(position)));
            label.setVisibility(View.GONE);
        } else {
            // A recycled cell may still hold a thumbnail, so it is cleared for the "+" cell.
            imageView.setImageDrawable(null);
            label.setText("+");
            label.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * The picture scaled down by a power of two to about THUMB_SIZE pixels; null if unreadable.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at least
        // THUMB_SIZE. Example: 4000 by 3000 goes 2, 4, 8 and stops at 8, as 16 would give 250 by
        // 187; the decoded picture is about 500 by 375.
        while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
