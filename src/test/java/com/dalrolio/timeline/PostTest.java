/*
 * Drives the topic-posting screen end to end under Robolectric. Each test signs in a newly
 * registered user, then opens ReleaseBbsActivity by tapping MainActivity's button and replaying
 * the intent that button started. It then fills the text box and taps send. Pictures are files
 * written into a temporary folder and handed back as picker results, and the camera answers with
 * an 8x8 bitmap. Each outcome is checked in three places: the latest toast, the stub database read
 * through Fixture, and, for posts under review, the database EntryTest.open reads.
 * openFromTheButton sets the post field that pick, picker and send rely on, so it runs first in
 * every test; tearDown clears the static review switch that one test turns on.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.ReleaseBbsActivity;
import com.dalrolio.timeline.view.adapter.SelectPicAdapetr;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Posting a topic from MainActivity's button through ReleaseBbsActivity. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The only permission this test grants or refuses; the picker is reached only once it is
     * granted.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Uid of the user setUp signs in, compared with each stored topic's createUid.
     */
    private String me;
    /**
     * The screen under test, set by openFromTheButton and read by every helper that taps or
     * receives results.
     */
    private ReleaseBbsActivity post;

    @Before
    public void setUp() {
        // A new user for each test, so that user's topicCount starts at zero, as
        // emptyTextIsNotPosted expects.
        me = Fixture.signIn(Fixture.register("Poster")).getUid();
    }

    @After
    public void tearDown() {
        // The switch is static, so without this reset every test after
        // underReviewTheTopicGoesToTheOpenDatabase would also post for review.
        SwitchUtils.forumNeedReview = false;
    }

    @Test
    public void postsTheTextWithPicturesOfTwoBatchesAndTheCamera() throws Exception {
        // Granted before the screen opens, so tapping add_pic starts the picker instead of asking
        // for the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Set before opening, so the screen sees mounted external storage while it handles the
        // picked and captured pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openFromTheButton();
        // The first picker may pick up to 9 pictures. Once two are picked, the next allows 9 - 2 =
        // 7. After one more and the camera shot, 4 pictures are listed.
        assertEquals(9, pick(picture("a"), picture("b")));
        assertEquals(7, pick(picture("c")));
        post.findViewById(R.id.camrea).performClick();
        // The camera is started for a result, and its intent is identified by action alone.
        Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answers the capture with a bitmap under "data", and the screen adds it as the fourth
        // picture. The finally below removes that file: the first three live in the rule's
        // temporary folder, but this one was written by the screen.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Copied out of the adapter, so the order a, b, c, camera is kept for the byte checks
        // below.
        List<String> picked = new ArrayList<>(((SelectPicAdapetr) ((GridView) post.findViewById(R.id.circle_realease_gridview))
                .getAdapter()).picpath);
        assertEquals(4, picked.size());
        try {
            // nanoTime makes the text unique, so withText finds this test's topic among every
            // topic in the shared stub database.
            String text = "four pictures " + System.nanoTime();
            send(text);
            // The post is sent asynchronously, and the screen finishing marks that it has been
            // accepted.
            Await.until("the post", post::isFinishing);
            assertEquals(LanguageManager.getLangByKey("112174"), ShadowToast.getTextOfLatestToast());
            JSONObject topic = withText((JSONObject) Fixture.db("coreData/topic"), text);
            assertEquals(me, topic.getString("createUid"));
            // This picture post is stored with topicType 2, while the text-only post in the review
            // test carries 1.
            assertEquals(2, topic.getInt("topicType"));
            JSONArray media = topic.getJSONArray("mediaInfo");
            assertEquals(4, media.length());
            for (int i = 0; i < 4; i++) {
                // Each uploaded picture is fetched from its url and must match, byte for byte, the
                // file picked at the same index, so the media list keeps the picking order.
                try (InputStream in = new URL(media.getJSONObject(i).getString("url")).openStream()) {
                    assertArrayEquals(Files.readAllBytes(new File(picked.get(i)).toPath()), in.readAllBytes());
                }
            }
        } finally {
            new File(picked.get(3)).delete();
        }
    }

    @Test
    public void underReviewTheTopicGoesToTheOpenDatabase() throws Exception {
        // Turned back off by tearDown.
        SwitchUtils.forumNeedReview = true;
        openFromTheButton();
        String text = "for review " + System.nanoTime();
        send(text);
        Await.until("the push", post::isFinishing);
        assertEquals(LanguageManager.getLangByKey("112175"), ShadowToast.getTextOfLatestToast());
        // Under review, the topic goes to the database EntryTest.open reads, and the check below
        // shows it is absent from coreData/topic.
        JSONObject pushed = withText((JSONObject) EntryTest.open("topic"), text);
        assertEquals(me, pushed.getString("createUid"));
        assertEquals(1, pushed.getInt("topicType"));
        assertNull(withText((JSONObject) Fixture.db("coreData/topic"), text));
    }

    @Test
    public void emptyTextIsNotPosted() {
        openFromTheButton();
        // Empty text is rejected on the spot, with a toast and no request.
        send("");
        assertEquals(LanguageManager.getLangByKey("112103"), ShadowToast.getTextOfLatestToast());
        // The screen's latest dialog must not be left showing after the rejection.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits 300 ms so that a late finish or a late write would show up in the two checks that
        // follow.
        Await.idleFor(300);
        assertFalse(post.isFinishing());
        // The new user's topicCount is still 0, so nothing was stored.
        assertEquals(0, ((Number) Fixture.db("coreData/user/" + me + "/topicCount")).intValue());
    }

    @Test
    public void storagePermissionDeniedToastsGrantedOpensThePicker() {
        openFromTheButton();
        post.findViewById(R.id.add_pic).performClick();
        // Without the permission, the tap asks for it instead of starting the picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(post).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(READ));
        assertNull(picker());

        // Denying the permission gives a toast and still no picker.
        post.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(LanguageManager.getLangByKey("112102"), ShadowToast.getTextOfLatestToast());
        assertNull(picker());

        // Also granted in the shadow app, so a check of the current permission agrees with the
        // granted result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        post.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once granted, the picker starts and allows the full 9 pictures.
        assertEquals(9, picker().getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, -1));
    }

    /** Taps MainActivity's post button and opens the screen it starts. */
    private void openFromTheButton() {
        // setup() takes MainActivity through create, start and resume, so its views are ready to
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        Intent started;
        // The button may start other activities first; they are drained until the post screen's
        // intent appears.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!ReleaseBbsActivity.class.getName().equals(started.getComponent().getClassName()));
        // Built from the very intent the button started, so whatever extras it carries reach the
        // screen.
        post = Robolectric.buildActivity(ReleaseBbsActivity.class, started).setup().get();
    }

    /** The picker the screen started, if any. */
    private Intent picker() {
        // Consumes the started-for-result intents in order and skips those with no component, such
        // as an implicit intent. It answers null once the queue is empty, and since consumed
        // intents are gone, a later call sees only starts made after this one.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(post).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && MultiImageSelectorActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    /** Taps "add picture" and picks the files; answers how many the picker was allowed to pick. */
    private int pick(String... paths) {
        post.findViewById(R.id.add_pic).performClick();
        // The picker must have been started, which needs the permission granted beforehand.
        Intent picker = picker();
        // Hands the paths back under EXTRA_RESULT as the picker's answer, in the given order.
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
        // Read from the request intent, so it reports the limit the screen set before these paths
        // were added.
        return picker.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, -1);
    }

    private String picture(String name) throws Exception {
        File file = folder.newFile(name + ".jpg");
        // The name and nanoTime make each file's bytes different, so the byte comparison in the
        // first test can tell the pictures apart.
        Files.write(file.toPath(), ("picture " + name + " " + System.nanoTime()).getBytes("UTF-8"));
        return file.getPath();
    }

    private void send(String text) {
        ((EditText) post.findViewById(R.id.content_edittext)).setText(text);
        post.findViewById(R.id.send).performClick();
    }

    /** The topic under topics whose text is text, or null. */
    private static JSONObject withText(JSONObject topics, String text) throws Exception {
        // A missing node (null topics) yields a null iterator, and the loop then answers null
        // without reading anything.
        for (Iterator<String> keys = topics == null ? null : topics.keys(); keys != null && keys.hasNext(); ) {
            JSONObject topic = topics.getJSONObject(keys.next());
            // optString gives "" for a topic with no text, so only an exact text match is
            // returned.
            if (text.equals(topic.optString("text"))) {
                return topic;
            }
        }
        return null;
    }
}
