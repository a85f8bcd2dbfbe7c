/*
 * Builds a new post from typed text and up to nine pictures, taken from a gallery picker or a
 * camera capture. Picked file paths go into the list shared with the grid adapter, and each result
 * handler appends to it and redraws the grid. On send, the handler checks the text and sets a
 * topic type from the picture count. It then gets a PhotoInfo for each picture through
 * ImageUtil.sendImageToAws and creates the topic through FirebaseManager or HttpController, as
 * SwitchUtils.forumNeedReview decides. Storage permission goes through EasyPermissions, and a
 * grant reopens the picker.
 */
package com.dalrolio.timeline.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.ImageUtil;
import com.dalrolio.timeline.view.adapter.SelectPicAdapetr;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelector;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ReleaseBbsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    EditText editText;
    TextView send;//发送按钮
    TextView cancel;//取消
    ImageView addpicimageView;
    ImageView camera;
    /**
     * Set on each send: 1 when no picture is held, 2 otherwise. TimelineAdapter reads the same two
     * values to choose a text or an image row.
     */
    int topicType;
    private GridView mgridview;
    /**
     * Request code for the multi-image gallery picker. Camera capture uses the literal 1002, and
     * onActivityResult tells the two results apart by these codes.
     */
    private static final int REQUEST_IMAGE = 1001;
    private SelectPicAdapetr selectPicAdapetr;
    /**
     * The adapter shows this same list as its picpath, so it holds every picked picture. The send
     * handler picks the topic type and the uploads from it.
     */
    List<String> path = new ArrayList<String>();
    /**
     * Created lazily by showProgressDialog and reused on later sends. Each branch of the send
     * handler closes it, directly or through a callback.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasebbs);
        addpicimageView=findViewById(R.id.add_pic);
        camera = findViewById(R.id.camrea);
        mgridview =  findViewById(R.id.circle_realease_gridview);
        cancel=(TextView)findViewById(R.id.cancel);
        // Visible texts are looked up by key in LanguageManager when the screen is created.
        cancel.setText(LanguageManager.getLangByKey("9400633"));
        send=(TextView)findViewById(R.id.send);
        send.setText(LanguageManager.getLangByKey("112143"));
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(LanguageManager.getLangByKey("112142"));
        editText=(EditText)findViewById(R.id.content_edittext);
        editText.setHint(LanguageManager.getLangByKey("112144"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opens before the empty-text check, which closes it again.
                showProgressDialog(LanguageManager.getLangByKey("132143"));

                // Only an exactly empty string is refused, so text made only of spaces still
                // posts.
                if (!editText.getText().toString().equals("")){
                    TimelineItem timelineItem=new TimelineItem();
                    timelineItem.setCreateUid(UserManager.getInstance().user.getUid());
                    // For example, with no picture picked the list is empty and topicType is 1.
                    // With three pictures it is 2.
                    if(path==null||path.size()==0){
                        topicType=1;
                    }else {
                        topicType=2;
                    }
                    timelineItem.setTopicType(topicType);
                    timelineItem.setText(editText.getText().toString());
                    // sendPicToAws returns null for an empty list, so a text-only topic carries
                    // null media info rather than an empty list.
                    ArrayList<PhotoInfo> mediaInfo=sendPicToAws(path);
                    timelineItem.setMediaInfo(mediaInfo);
                    // The create time is the device clock in milliseconds at the moment of
                    // sending.
                    timelineItem.setCreateTime(System.currentTimeMillis());
                    // The flag picks the back end: Firebase when set, the HTTP API otherwise. Each
                    // success callback closes the dialog, shows its own language key and finishes.
                    if(SwitchUtils.forumNeedReview){
                        FirebaseManager.getInstance(getApplicationContext()).createTopic(timelineItem, new IDataChange() {
                            @Override
                            public void OnSuccess(Object tag) {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(ReleaseBbsActivity.this, LanguageManager.getLangByKey("112175"), Toast.LENGTH_LONG).show();
                                // The screen finishes only on success, so a failed save keeps the
                                // typed text and picked pictures for another try.
                                finish();
                            }

                            @Override
                            public void OnFailed() {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(ReleaseBbsActivity.this, "Saving failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else {
                        // On the HTTP path, onFinish closes the dialog. onFailed keeps the screen
                        // and its text, and says so.
                        HttpController.getInstance().createTopic(timelineItem, new TimelineCallback() {
                            @Override
                            public void onSuccess(String bodyJson) {
                                Log.e("@@suc", bodyJson);
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(ReleaseBbsActivity.this, LanguageManager.getLangByKey("112174"), Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onFailed(int status, String msg) {
                                Toast.makeText(ReleaseBbsActivity.this, "Saving failed (" + status + ")", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinish() {
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }
                }else {
                    // Empty text: the dialog opened above is closed at once and nothing is built
                    // or sent.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), LanguageManager.getLangByKey("112103"),Toast.LENGTH_SHORT).show();
                }

            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A capture starts only while fewer than nine pictures are held, the same cap the
                // gallery picker keeps.
                if(selectPicAdapetr.picpath!=null&&selectPicAdapetr.picpath.size()<9){
                    pickSystemImage();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        addpicimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPicAdapetr.picpath!=null&&selectPicAdapetr.picpath.size()<9){
                    pickImage();
                }

            }
        });

        // The adapter is created after the listeners above, but they read it only when tapped,
        // after onCreate has returned.
        selectPicAdapetr=new SelectPicAdapetr(this,path);
        mgridview.setAdapter(selectPicAdapetr);
        mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the picker only when it lands on the last child laid out in the
                // grid, and never at position 9. Taps on other cells do nothing here.
                if (position == parent.getChildCount() - 1&&position!=9) {
                    pickImage();
                }
            }
        });
    }
    /**
     * Keeps one dialog for the activity's life and only replaces its message before showing it
     * again.
     */
    private void showProgressDialog(String msg) {
        if (pDialog == null)
            pDialog = new ProgressDialog(ReleaseBbsActivity.this);
        pDialog.setMessage(msg);
        pDialog.show();
    }
    /**
     * 发送请求之前先把图片上传到S3
     */
    private ArrayList<PhotoInfo> sendPicToAws(List<String> path) {
        // Stays null when there is nothing to upload. A picture whose upload returns null is
        // dropped, so three paths with one failure give a list of two PhotoInfo entries.
        ArrayList<PhotoInfo> awsPathS = null;
        if (path != null && path.size() != 0) {
            awsPathS = new ArrayList<>();
            for (int i = 0; i < path.size(); i++) {
                PhotoInfo awsPath = ImageUtil.sendImageToAws(this, path.get(i));
                if (awsPath != null)
                    awsPathS.add(awsPath);
            }
        }
        return awsPathS;
    }
    /**
     * Opens the picker only if read-storage permission is held. Otherwise it asks with request
     * code 100, and a grant reaches onPermissionsGranted, which calls this again.
     */
    public void pickImage() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, perms)) {
            // The picker limit is what is left of nine. For example, with four pictures held it
            // may return at most 9 - 4 = 5 more.
            MultiImageSelector.create()
                    .showCamera(true)//显示相机
                    .count(9-selectPicAdapetr.picpath.size())//再选9-已经选过的
                    .start(ReleaseBbsActivity.this, REQUEST_IMAGE);
        } else {
            EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"),
                    100, perms);
        }

    }
    private void pickSystemImage(){
        // No output location is given, so the capture result carries the picture as a bitmap extra
        // named data, which saveImage writes to a file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1002);
    }
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Gallery picks are appended to what the adapter already shows, which is path itself.
        if (requestcode == REQUEST_IMAGE) {
            // A null result intent adds nothing and leaves the grid as it is.
            if (data != null) {
                Log.e("@@data", data.toString());
                List<String> selected = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // New paths are added after the existing ones, so earlier picks keep their order
                // in the grid and in the upload.
                if (selected != null && selected.size() != 0){
                    for (int i = 0; i < selected.size(); i++) {
                        selectPicAdapetr.picpath.add(selected.get(i));
                    }
                }
                selectPicAdapetr.notifyDataSetChanged();
                //更新
                Log.d("@@", path + "");
            }


        }else if(requestcode ==1002 ){
        // Only a successful capture is saved. A cancelled capture, or a save that returns null,
        // leaves the list unchanged.
        if (resultcode == RESULT_OK) {
            String filename = saveImage(data);
            if(filename != null){//保存
                selectPicAdapetr.picpath.add(filename);
                selectPicAdapetr.notifyDataSetChanged();
            }
        }
    }
    }

    /**
     * Asks for write and read storage together under request code 100, the same code pickImage
     * uses, so a grant here also ends in onPermissionsGranted and opens the picker.
     */
    private void initPermission() {
        String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"),
                    100, perms);
        }
    }
    /**
     * Writes the captured bitmap to a JPEG under /sdcard/Image/ and returns its full path. It
     * returns null when external storage is not mounted or the file cannot be created.
     */
    private String saveImage(Intent data) {
        FileOutputStream out = null;

        // Without mounted external storage nothing is written and the caller adds no path.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i("TestFile",
                    "SD card is not avaiable/writeable right now.");
            return null;
        } else {
            // The name joins the user id and the current milliseconds. For example, uid abc at
            // 1700000000000 gives abc1700000000000.jpeg, so one user's captures get distinct
            // names.
            String filename = UserManager.getInstance().user.getUid() + System.currentTimeMillis() + ".jpeg";
            Bitmap bitmap = (Bitmap)data.getExtras().get("data");
            File fp = new File("/sdcard/Image/");
            // If the folder cannot be made, the stream constructor below throws
            // FileNotFoundException and null is returned.
            fp.mkdirs();
            filename = "/sdcard/Image/" + filename;
            try {
                out = new FileOutputStream(filename);
                // Quality 100 is the highest JPEG setting, so the least detail is lost when the
                // bitmap is encoded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is flushed and closed in finally whether or not compress ran. An
                // error while closing is only logged, and the path is still returned.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return filename;
        }
    }


    /**
     * Any grant reopens the gallery picker, whichever request code or permissions it carried.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        pickImage();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        Toast.makeText(this, LanguageManager.getLangByKey("112102"), Toast.LENGTH_LONG).show();

    }

}
