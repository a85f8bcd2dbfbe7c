/*
 * Queries MediaStore once at start for every image's id and file path, and shows them in a grid
 * where taps toggle a path in selected, up to maxCount. Once the camera permission is held, the
 * camera button has the camera app write into a new MediaStore entry; on success it adds that
 * entry's path and returns at once. selected is both what the grid ticks and the list sent back,
 * so paths return in the order they were chosen.
 */
package com.dalrolio.timeline.widget.multi_image_selector;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.utils.TimeLineLanguageKeys;
import com.dalrolio.timeline.view.BaseActivity;

import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Picture picker: a grid of the device's pictures, newest first, of which up to EXTRA_SELECT_COUNT
 * can be ticked, and with EXTRA_SHOW_CAMERA a camera button whose photo is added to the choice.
 * Confirming (or taking a photo) returns the chosen file paths as EXTRA_RESULT with RESULT_OK.
 */
public class MultiImageSelectorActivity extends BaseActivity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 100;

    /**
     * imageIds and imagePaths are filled together from the same cursor rows, so index i in both is
     * the same image; ids feed thumbnails and item ids, and paths are what gets selected.
     */
    private final ArrayList<Long> imageIds = new ArrayList<>();
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private Button doneButton;
    private BaseAdapter adapter;
    /**
     * Set by openCamera and read in onActivityResult to find or delete the photo's entry.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Defaults to 9 when the caller gives no count.
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        loadImages();

        Button cameraButton = (Button) findViewById(R.id.selector_camera);
        cameraButton.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false) ? View.VISIBLE : View.GONE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the choice is full the camera is ignored, as its photo would go over
                // maxCount.
                if (selected.size() < maxCount) {
                    openCamera();
                }
            }
        });
        doneButton = (Button) findViewById(R.id.selector_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Runs before any tap so the label shows the count from the start, e.g. the confirm text
        // followed by " (0/9)".
        updateDoneButton();

        GridView gridView = (GridView) findViewById(R.id.selector_grid);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagePaths.get(position);
                // Tapping a chosen picture unticks it; an unchosen one is added only below
                // maxCount, otherwise the tap changes nothing.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                }
                // The label and grid are refreshed after every tap so the count and the ticks
                // match selected.
                updateDoneButton();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadImages() {
        // Columns are read by position: 0 is the id, 1 the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty and the grid blank.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            imageIds.add(cursor.getLong(0));
            imagePaths.add(cursor.getString(1));
        }
        cursor.close();
    }

    private void updateDoneButton() {
        doneButton.setText(LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_CONFIRM)
                + " (" + selected.size() + "/" + maxCount + ")");
    }

    /**
     * The photo is written to a new MediaStore entry, whose file is then returned.
     */
    @AfterPermissionGranted(REQUEST_CAMERA)
    private void openCamera() {
        // Without the permission it asks and returns; once it is granted, EasyPermissions calls
        // this method again through the annotation, because BaseActivity forwards the permission
        // result.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, "Taking a photo needs the camera.",
                    REQUEST_CAMERA, Manifest.permission.CAMERA);
            return;
        }
        // The empty entry gives the camera app a target URI; the path is read from it after
        // capture.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and acts only if a capture target was made.
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Looks up the file path of the photo's entry; if none is found the photo is not
            // added, yet the picker still finishes with what was chosen before.
            Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    selected.add(cursor.getString(0));
                }
                cursor.close();
            }
            finishWithResult();
        } else {
            // The capture was cancelled: drop the empty entry made for it.
            getContentResolver().delete(cameraUri, null, null);
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The selected list itself is put in the result, in the order chosen.
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One cell a picture: its thumbnail, with a tick while it is chosen.
     */
    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The MediaStore id, the same value the thumbnail lookup uses.
            return imageIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_pic, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.pic_image);
            // The micro thumbnail is fetched from MediaStore on every bind, by the image's id.
            imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    imageIds.get(position), MediaStore.Images.Thumbnails.MICRO_KIND, null));
            TextView tick = (TextView) convertView.findViewById(R.id.pic_label);
            tick.setText("\u2713");
            // Set on every bind, so a recycled cell never keeps a tick from another picture.
            tick.setVisibility(selected.contains(imagePaths.get(position)) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
