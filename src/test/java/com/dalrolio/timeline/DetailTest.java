/*
 * Drives the topic detail screen, its two comment tabs and the comment thread screen under
 * Robolectric, with data created through Fixture.call and checked through views, toasts, logged
 * requests and Fixture.db. openDetail reads the topic by id through FirebaseManager and starts
 * DetailActivity from a host activity, as the lists do. openThread builds on it by tapping the
 * more link of the first comment on the Earliest tab, so a thread test needs a top-level comment
 * with a reply. Every test signs in before opening a screen.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.view.CommentListActivity;
import com.dalrolio.timeline.view.DetailActivity;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.MyTimelineActivity;
import com.dalrolio.timeline.view.adapter.ViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Topic detail and comment thread. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void tapOnMyTopicShowsItsDetailAndCountsTheRead() throws Exception {
        String author = Fixture.register("Ann");
        // 20L keeps the product in long: 20 * 366 days is 632,448,000,000 ms, past int range.
        // 7,320 days is more than any 20 calendar years (at most 7,305 days) and less than 21, so
        // the age shown is 20.
        long birthday = System.currentTimeMillis() - 20L * 366 * 24 * 3600 * 1000;
        // Gender 1 is expected to pick lady_background for the age badge.
        Fixture.call("user/update", "uid", author, "userInfoMap", new JSONObject().put("gender", 1).put("birthday", birthday));
        // Two uploaded pictures should become exactly two image views in the linear container.
        JSONArray pictures = new JSONArray().put(new JSONObject().put("url", upload()))
                .put(new JSONObject().put("url", upload()));
        long created = System.currentTimeMillis();
        // created in the text keeps it unique across runs.
        String topic = Fixture.call("topic/create", "createUid", author, "text", "Sunny harbour " + created,
                "topicType", 2, "mediaInfo", pictures, "createTime", created).optString("id");
        Fixture.signIn(author);
        MyTimelineActivity mine = Robolectric.buildActivity(MyTimelineActivity.class).setup().get();
        // The author's own topic list holds just this topic; tapping it starts the detail with an
        // intent that is replayed below.
        Await.until("my topic listed", () -> Rows.count(mine.getWindow().getDecorView()) == 1);
        Rows.row(mine.getWindow().getDecorView(), 0).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();

        TextView nickname = detail.findViewById(R.id.nickname_tv);
        Await.until("the author", () -> "Ann".equals(nickname.getText().toString()));
        TextView age = detail.findViewById(R.id.age_tv);
        // No wait guards these: they must already be in place once the nickname shows.
        assertEquals("20", age.getText().toString());
        assertEquals(R.drawable.lady_background, shadowOf(age.getBackground()).getCreatedFromResId());
        assertEquals(TimeUtil.getTimeFormatText(created) + " | 0", text(detail, R.id.time_tv));
        assertEquals("Sunny harbour " + created, text(detail, R.id.content_tv));
        LinearLayout linear = detail.findViewById(R.id.linear);
        assertEquals(2, linear.getChildCount());
        // Pictures load on their own; an ImageView counts as loaded once it holds a
        // BitmapDrawable.
        Await.until("both pictures", () -> ((ImageView) linear.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) linear.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        // Opening the detail as its author still counts one read on the server.
        Await.until("the read counted", () -> Integer.valueOf(1).equals(Fixture.db("coreData/topic/" + topic + "/readCount")));
    }

    @Test
    public void tabsListTopLevelCommentsLatestFirstAndEarliestFirst() {
        String author = Fixture.register("Bo");
        String topic = Fixture.topic(author, "Tabs");
        long now = System.currentTimeMillis();
        // first and second are top-level and the reply names first as parent, so each tab lists
        // two rows and only first gets a more link.
        String first = comment(topic, author, "first", now - 2000, null, null);
        comment(topic, author, "second", now - 1000, null, null);
        comment(topic, author, "a reply", now, first, null);
        Fixture.signIn(author);
        DetailActivity detail = openDetail(topic);

        TabLayout tabs = detail.findViewById(R.id.tablayout);
        ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter();
        // Tab titles come from LanguageManager keys: index 0 is the latest-first tab, index 1 the
        // earliest-first.
        assertEquals(LanguageManager.getLangByKey("112118"), tabs.getTabAt(0).getText().toString());
        assertEquals(LanguageManager.getLangByKey("112119"), tabs.getTabAt(1).getText().toString());
        // The pager's fragments are asked for their views, whose lists are then counted directly.
        View latest = pages.getItem(0).getView();
        View earliest = pages.getItem(1).getView();
        // Row order differs between the tabs, so the more link is awaited on either row.
        Await.until("both tabs' comments and the reply", () -> Rows.count(latest) == 2 && Rows.count(earliest) == 2
                && (more(latest, 0) || more(latest, 1)) && (more(earliest, 0) || more(earliest, 1)));
        assertEquals("second", Rows.text(latest, 0, R.id.content));
        assertEquals("first", Rows.text(latest, 1, R.id.content));
        assertEquals("first", Rows.text(earliest, 0, R.id.content));
        assertEquals("second", Rows.text(earliest, 1, R.id.content));
        // The 1 between the two looked-up strings is first's single reply.
        assertEquals(LanguageManager.getLangByKey("112120") + 1 + LanguageManager.getLangByKey("112121") + " >>",
                ((TextView) Rows.row(earliest, 0).findViewById(R.id.more_tv)).getText().toString());
        assertFalse(more(earliest, 1));
    }

    @Test
    public void commentBoxSendsCommentsAndRepliesButNotEmptyText() throws Exception {
        String author = Fixture.register("Cy");
        String reader = Fixture.register("Di");
        String topic = Fixture.topic(author, "Box");
        String theirs = comment(topic, author, "what do you think", System.currentTimeMillis(), null, null);
        Fixture.signIn(reader);
        DetailActivity detail = openDetail(topic);
        EditText box = detail.findViewById(R.id.circleEt);

        // Whitespace-only text is refused with a toast at once, so no wait is needed.
        box.setText("   ");
        detail.findViewById(R.id.sendIv).performClick();
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast());

        box.setText("nice topic");
        detail.findViewById(R.id.sendIv).performClick();
        Await.until("the box cleared", () -> box.getText().length() == 0);
        JSONObject mine = awaitMyComment(reader, "nice topic");
        assertEquals(topic, mine.getString("topicId"));
        // A comment sent with no row tapped is top-level, with no parent.
        assertTrue(mine.isNull("parentCommentId"));

        View list = earliestTab(detail);
        // The tap reads the author name that the row's lookup copies onto the item; my comment
        // reloads the list with new items, which get it only once their rows look it up again.
        Await.until("both comments, the author of theirs loaded", () -> Rows.count(list) == 2
                && "what do you think".equals(Rows.text(list, 0, R.id.content))
                && "Cy".equals(Rows.<CommentItem>item(list, 0).getCreateUsername()));
        // Tapping a row makes its author the reply target: the hint names Cy and the next send
        // carries theirs as parentCommentId.
        Rows.row(list, 0).performClick();
        assertEquals("回复Cy：", box.getHint().toString());
        box.setText("I agree");
        detail.findViewById(R.id.sendIv).performClick();
        JSONObject reply = awaitMyComment(reader, "I agree");
        assertEquals(topic, reply.getString("topicId"));
        assertEquals(theirs, reply.getString("parentCommentId"));
        // The reader's comment index holds exactly the comment and the reply.
        assertEquals(2, ((JSONObject) Fixture.db("freeData/userComment/" + reader)).length());
    }

    @Test
    public void menuReportsTheTopicAndEachChoiceClosesIt() throws Exception {
        String author = Fixture.register("Ed");
        String reader = Fixture.register("Flo");
        String topic = Fixture.topic(author, "Report me");
        Fixture.signIn(reader);
        DetailActivity detail = openDetail(topic);
        View menu = detail.findViewById(R.id.dailog);
        // The title bar's right button reopens the menu each round; share, cancel and report must
        // all close it.
        for (int choice : new int[] {R.id.share, R.id.cancel, R.id.report}) {
            detail.findViewById(R.id.title_bar_right).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            detail.findViewById(choice).performClick();
            assertEquals(View.GONE, menu.getVisibility());
        }
        // Only report sends a request: exactly one inform/create from the reader, answered 200 and
        // naming the topic.
        Await.until("the report", () -> Rows.logged("inform/create", "fromUid", reader).length() == 1);
        JSONObject report = Rows.logged("inform/create", "fromUid", reader).getJSONObject(0);
        assertEquals(200, report.getInt("status"));
        assertEquals(topic, report.getJSONObject("body").getString("topicId"));
    }

    @Test
    public void moreOpensTheThreadWithReplyToNames() {
        String author = Fixture.register("Gus");
        String bea = Fixture.register("Bea");
        String topic = Fixture.topic(author, "Thread");
        long now = System.currentTimeMillis();
        // opened is top-level, answer replies to it, and the third also names answer as reply
        // target, so the thread shows three rows and only the third carries the prefix and the
        // name of answer's author, Bea.
        String opened = comment(topic, author, "opening", now - 3000, null, null);
        String answer = comment(topic, bea, "an answer", now - 2000, opened, null);
        comment(topic, author, "back to you", now - 1000, opened, answer);
        Fixture.signIn(author);
        CommentListActivity thread = openThread(topic);
        View root = thread.getWindow().getDecorView();

        // Row 2's text gains its prefix separately from the row count, so both are awaited before
        // comparing.
        Await.until("the thread", () -> Rows.count(root) == 3 && Rows.text(root, 2, R.id.content).startsWith(LanguageManager.getLangByKey("150692")));
        assertEquals("opening", Rows.text(root, 0, R.id.content));
        assertEquals("an answer", Rows.text(root, 1, R.id.content));
        assertEquals(LanguageManager.getLangByKey("150692") + "Bea：back to you", Rows.text(root, 2, R.id.content));
    }

    @Test
    public void replyToTheCommentOrToARowLandsInTheThread() throws Exception {
        String author = Fixture.register("Hal");
        String ivy = Fixture.register("Ivy");
        String topic = Fixture.topic(author, "Replies");
        long now = System.currentTimeMillis();
        String opened = comment(topic, ivy, "opening", now - 2000, null, null);
        String answer = comment(topic, ivy, "an answer", now - 1000, opened, null);
        Fixture.signIn(author);
        CommentListActivity thread = openThread(topic);
        View root = thread.getWindow().getDecorView();
        EditText box = thread.findViewById(R.id.circleEt);
        Await.until("the thread", () -> Rows.count(root) == 2);

        // With no row tapped, a send in the thread replies to the opening comment: parent opened
        // and no reply target.
        box.setText("to the comment");
        thread.findViewById(R.id.sendIv).performClick();
        Await.until("the box cleared", () -> box.getText().length() == 0);
        JSONObject plain = awaitMyComment(author, "to the comment");
        assertEquals(topic, plain.getString("topicId"));
        assertEquals(opened, plain.getString("parentCommentId"));
        assertTrue(plain.isNull("replyToCommentId"));

        // Sending reloads the thread to three rows; row 1 must still be the answer before it is
        // tapped.
        Await.until("the answer row", () -> Rows.count(root) == 3 && "an answer".equals(Rows.text(root, 1, R.id.content)));
        // Tapping the answer row makes answer the reply target while the parent stays opened.
        Rows.row(root, 1).performClick();
        box.setText("to the answer");
        thread.findViewById(R.id.sendIv).performClick();
        JSONObject reply = awaitMyComment(author, "to the answer");
        assertEquals(topic, reply.getString("topicId"));
        assertEquals(opened, reply.getString("parentCommentId"));
        assertEquals(answer, reply.getString("replyToCommentId"));
        // The new row is named after the reply target's author, Ivy, not after the sender.
        String shown = LanguageManager.getLangByKey("150692") + "Ivy：to the answer";
        Await.until("the reply in the thread", () -> Rows.count(root) == 4 && shown.equals(Rows.text(root, 3, R.id.content)));
    }

    @Test
    public void commentsPostedAtTheSameTimeKeepTheirOrder() {
        String author = Fixture.register("Lu");
        String topic = Fixture.topic(author, "Ties");
        long now = System.currentTimeMillis();
        comment(topic, author, "earlier", now - 1000, null, null);
        Fixture.signIn(author);
        DetailActivity detail = openDetail(topic);
        View earliest = earliestTab(detail);
        Await.until("the first comment", () -> Rows.count(earliest) == 1);
        // Each answer sorts the list again; the first that holds all three is recorded.
        List<String> firstOfThree = new ArrayList<>();
        ((RecyclerView) earliest.findViewById(R.id.super_list)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (firstOfThree.isEmpty() && Rows.count(earliest) == 3) {
                    for (int i = 0; i < 3; i++) {
                        firstOfThree.add(Rows.<CommentItem>item(earliest, i).getCommentContent());
                    }
                }
            }
        });
        // Both ties share the same createTime, so only their posting order can decide between
        // them; tie one was posted first.
        comment(topic, author, "tie one", now, null, null);
        comment(topic, author, "tie two", now, null, null);
        Await.until("all three listed", () -> firstOfThree.size() == 3);
        assertEquals(Arrays.asList("earlier", "tie one", "tie two"), firstOfThree);
    }

    @Test
    public void aCommentTheServerRefusesStaysInTheBoxWithAMessage() throws Exception {
        String author = Fixture.register("Kim");
        String topic = Fixture.topic(author, "Gone soon");
        String opened = comment(topic, author, "opening", System.currentTimeMillis(), null, null);
        // The answer gives the opening comment a more link, which openThread needs.
        comment(topic, author, "an answer", System.currentTimeMillis(), opened, null);
        Fixture.signIn(author);
        DetailActivity detail = openDetail(topic);
        CommentListActivity thread = openThread(topic);
        // The topic is removed while both screens show it, so the server refuses comments on it.
        Request delete = new Request.Builder().url(System.getProperty("timeline.community.url") + "/coreData/topic/" + topic + ".json").delete().build();
        // The response is closed at once; only the deletion matters.
        new OkHttpClient().newCall(delete).execute().close();
        for (Activity screen : new Activity[] {detail, thread}) {
            // Toasts are counted before each send so the wait ends only on the toast this send
            // caused.
            int before = ShadowToast.shownToastCount();
            EditText box = screen.findViewById(R.id.circleEt);
            box.setText("kept");
            screen.findViewById(R.id.sendIv).performClick();
            Await.until("the refusal", () -> ShadowToast.shownToastCount() > before);
            // The refusal shows the server's 404 and leaves the text in the box for another try.
            assertEquals("Saving failed (404)", ShadowToast.getTextOfLatestToast());
            assertEquals("kept", box.getText().toString());
        }
    }

    /** The list of the detail's Earliest tab. */
    private static View earliestTab(DetailActivity detail) {
        // Page index 1 is the earliest-first tab, as the tab test asserts.
        return ((ViewPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
    }

    /** Opens the topic's detail the way the lists do: the topic read by id, then showActivity. */
    static DetailActivity openDetail(String topicId) {
        // The callback may run after this method would return, so the result is held in an
        // AtomicReference and awaited; OnFailed does nothing, so a failed read ends in Await's 20
        // s timeout.
        AtomicReference<TimelineItem> item = new AtomicReference<>();
        FirebaseManager.getInstance(RuntimeEnvironment.getApplication()).getTimelineById(topicId, new IDataChange<TimelineItem>() {
            @Override
            public void OnSuccess(TimelineItem data) {
                item.set(data);
            }

            @Override
            public void OnFailed() {
            }
        });
        Await.until("topic " + topicId, () -> item.get() != null);
        // showActivity needs an Activity to start from; the bare host's recorded intent is then
        // replayed into DetailActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.showActivity(host, item.get());
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The topic's detail, then "more" under its first comment. */
    static CommentListActivity openThread(String topicId) {
        DetailActivity detail = openDetail(topicId);
        View list = earliestTab(detail);
        // Waits for the link on row 0 of the Earliest tab, so the topic's oldest top-level comment
        // must have a reply.
        Await.until("more under the comment", () -> Rows.count(list) >= 1 && more(list, 0));
        Rows.row(list, 0).findViewById(R.id.more_tv).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Checks the link starts CommentListActivity before that intent is replayed.
        assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
    }

    private static String comment(String topic, String uid, String text, long time, String parent, String replyTo) {
        // Null parent and reply target make a top-level comment; optString gives the new id, or an
        // empty string if the answer has none.
        return Fixture.call("comment/create", "topicId", topic, "createUid", uid, "commentContent", text,
                "createTime", time, "parentCommentId", parent, "replyToCommentId", replyTo).optString("id");
    }

    /** The comment uid wrote with that text, once the server has it. */
    private static JSONObject awaitMyComment(String uid, String text) throws Exception {
        AtomicReference<JSONObject> found = new AtomicReference<>();
        Await.until("comment " + text, () -> {
            // freeData/userComment/uid lists the user's comment ids as keys, each looked up in
            // coreData/comment. With no index yet the loop never runs and polling goes on; if
            // several comments match, the last one visited is kept.
            JSONObject ids = (JSONObject) Fixture.db("freeData/userComment/" + uid);
            for (java.util.Iterator<String> it = ids == null ? null : ids.keys(); it != null && it.hasNext(); ) {
                JSONObject c = (JSONObject) Fixture.db("coreData/comment/" + it.next());
                if (text.equals(c.optString("commentContent"))) {
                    found.set(c);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static boolean more(View list, int pos) {
        return Rows.row(list, pos).findViewById(R.id.more_tv).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Stores a picture on the picture stand-in; answers its url. */
    private static String upload() throws Exception {
        // The relative path reads the app's own picture, so the tests must run from the module
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/lady.png"));
        Request request = new Request.Builder()
                .url(System.getProperty("timeline.picture.url") + "/upload?dir=topic&name=p.png")
                .post(RequestBody.create(MediaType.get("image/png"), png)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The JSON answer carries the stored picture's url, which the topic then references in
            // mediaInfo.
            return new JSONObject(response.body().string()).getString("url");
        }
    }

    @Test
    public void commentRowsTakeALongPressAsNoTapAndShowTheAuthorsNewBadge() throws Exception {
        String author = Fixture.register("Jo");
        String topic = Fixture.topic(author, "Badges");
        long now = System.currentTimeMillis();
        String opened = comment(topic, author, "opening", now - 1000, null, null);
        comment(topic, author, "a reply", now, opened, null);
        // A fresh user, not the author, views the topic.
        Fixture.signIn(Fixture.register("Kim"));
        DetailActivity detail = openDetail(topic);
        View list = earliestTab(detail);
        // Only the opening comment is top-level, so the tab has one row.
        Await.until("the comment's author", () -> Rows.count(list) == 1 && "Jo".equals(Rows.text(list, 0, R.id.nickname)));
        View row = Rows.row(list, 0);
        long down = SystemClock.uptimeMillis();
        // The row gets a raw down, then over a second of looper time so the long press fires, then
        // an up, which must not count as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the press, then the long press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A tap would set the hint to reply to Jo, as in
        // commentBoxSendsCommentsAndRepliesButNotEmptyText; the long press must not.
        assertFalse("回复Jo：".equals(String.valueOf(((EditText) detail.findViewById(R.id.circleEt)).getHint())));

        View thread = openThread(topic).getWindow().getDecorView();
        Await.until("the thread's author", () -> Rows.count(thread) == 2 && "Jo".equals(Rows.text(thread, 0, R.id.nickname)));
        // The detail row and the thread row are both held so each can be checked after the
        // author's profile changes.
        View[] ages = {row.findViewById(R.id.age), Rows.row(thread, 0).findViewById(R.id.age)};
        // Before any gender is set for Jo, neither row shows an age badge.
        assertEquals(View.GONE, ages[0].getVisibility());
        assertEquals(View.GONE, ages[1].getVisibility());
        // Setting gender 1 afterwards must reach rows already shown: both badges appear with
        // lady_background.
        Fixture.call("user/update", "uid", author, "userInfoMap", new JSONObject().put("gender", 1));
        for (View age : ages) {
            Await.until("the lady badge", () -> age.getBackground() != null
                    && shadowOf(age.getBackground()).getCreatedFromResId() == R.drawable.lady_background);
            assertEquals(View.VISIBLE, age.getVisibility());
        }
    }
}
