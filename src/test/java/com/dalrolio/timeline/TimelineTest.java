/*
 * Drives MainActivity's three timeline tabs (hot, latest, follow) against the stub server and
 * database. Each test registers a reader and an author, has the reader follow the author and signs
 * the reader in. It then creates topics with Fixture.call, so the follow tab holds only those
 * topics. Rows are found by topic id through shown, view and text, which look up the follow tab's
 * holder afresh on each call because a change rebinds rows. main is set by open or openWith, and
 * every tab helper needs it. Lists load asynchronously, so checks wait with Await.until.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.utils.TimeLineLanguageKeys;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.fragment.MainFragment;
import com.dalrolio.timeline.view.fragment.TimelineFragment;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The timeline tabs of MainActivity and what a row offers: like, comment from the list, copy
 * and translate of the text. A fresh user follows a fresh author in each test, so
 * the follow tab lists exactly the author's topics.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Positions of the tabs, both in MainFragment's child fragments and in its tab layout.
     */
    private static final int HOT = 0;
    private static final int LATEST = 1;
    private static final int FOLLOW = 2;
    private String me;
    private String author;
    private MainActivity main;

    @Before
    public void setUp() {
        me = Fixture.register("Reader");
        author = Fixture.register("Author");
        Fixture.call("fans/concern", "fromUid", me, "targetUid", author);
        Fixture.signIn(me);
    }

    @Test
    public void tabsListNewestFirstAndPullRefreshes() throws Exception {
        long t = System.currentTimeMillis();
        // The two topics are one millisecond apart, so their order by time is fixed.
        String older = post("older", t);
        String newer = post("newer", t + 1);
        // a comment moves the older topic up in the hot tab only
        Fixture.call("comment/create", "topicId", older, "createUid", me, "commentContent", "up", "createTime", t + 2);
        open();
        Await.until("the tabs", () -> shown(HOT).contains(older) && shown(HOT).contains(newer)
                && shown(LATEST).contains(older) && shown(LATEST).contains(newer) && shown(FOLLOW).size() == 2);
        // In the hot tab the commented older topic is on top; in the latest tab the newer one is.
        assertTrue(shown(HOT).indexOf(older) < shown(HOT).indexOf(newer));
        assertTrue(shown(LATEST).indexOf(newer) < shown(LATEST).indexOf(older));
        // The follow tab also shows older above newer, and after the refresh the third topic goes
        // on top of both.
        assertEquals(Arrays.asList(older, newer), shown(FOLLOW));

        // This topic is created after the screen opened, so it appears only once the follow tab is
        // refreshed.
        String third = post("third", System.currentTimeMillis());
        select(FOLLOW);
        SwipeRefreshLayout swipe = pull(FOLLOW);
        Await.until("the refresh", () -> shown(FOLLOW).size() == 3);
        assertEquals(Arrays.asList(third, older, newer), shown(FOLLOW));
        // The spinner stops once the refreshed list is in.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        long t = System.currentTimeMillis();
        List<String> topics = new ArrayList<>();
        // Seven topics one millisecond apart; reversed below so the list runs newest first.
        for (int i = 0; i < 7; i++) {
            topics.add(post("page " + i, t + i));
        }
        Collections.reverse(topics);
        open();
        select(FOLLOW);
        // The first page holds the 5 newest topics, and scrolling to the end loads the remaining
        // 2.
        Await.until("the first page", () -> shown(FOLLOW).size() == 5);
        assertEquals(topics.subList(0, 5), shown(FOLLOW));
        // A scroll far past the end, to reach the last row whatever the row heights.
        list(FOLLOW).scrollBy(0, 100000);
        Await.until("the next page", () -> shown(FOLLOW).size() == 7);
        assertEquals(topics, shown(FOLLOW));
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        String topic = openWith("like me");
        // A new topic starts at count "0" with the like icon.
        assertLike(topic, "0", R.drawable.like);

        view(topic, R.id.like_num).performClick();
        assertLike(topic, "0", R.drawable.like); // nothing changes before the server agrees
        Await.until("the like", () -> "1".equals(text(topic, R.id.like_num)));
        assertLike(topic, "1", R.drawable.haslike);
        // The reader's local like list follows the server as well.
        assertTrue(UserManager.getInstance().topiclikelist.contains(topic));
        assertEquals(Collections.singletonList(me), likers(topic));
        // The database's likeCount for the topic is 1.
        assertEquals(1, ((Number) Fixture.db("coreData/topic/" + topic + "/likeCount")).intValue());

        view(topic, R.id.like_num).performClick();
        Await.until("the unlike", () -> "0".equals(text(topic, R.id.like_num)));
        assertLike(topic, "0", R.drawable.like);
        assertFalse(UserManager.getInstance().topiclikelist.contains(topic));
        // After the unlike, no like record for the topic remains.
        assertEquals(Collections.emptyList(), likers(topic));
    }

    @Test
    public void commentFromTheList() {
        String topic = openWith("comment me");
        select(FOLLOW);
        // Tapping the row's comment count opens the input bar, which belongs to MainActivity, not
        // to the row.
        view(topic, R.id.comment_num).performClick();
        View bar = main.findViewById(R.id.editTextBodyLl);
        EditText input = main.findViewById(R.id.circleEt);
        View send = main.findViewById(R.id.sendIv);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Sending empty input shows a toast, and the count check at the end shows that nothing was
        // posted.
        send.performClick();
        assertEquals(LanguageManager.getLangByKey("112100"), ShadowToast.getTextOfLatestToast());

        input.setText("nice one");
        send.performClick();
        // A sent comment clears the input and hides the bar.
        Await.until("the sent comment", () -> input.getText().length() == 0 && bar.getVisibility() == View.GONE);
        Await.until("the row's count", () -> "1".equals(text(topic, R.id.comment_num)));
        // one comment: the empty send posted nothing
        assertEquals(1, ((Number) Fixture.db("coreData/topic/" + topic + "/commentCount")).intValue());
    }

    @Test
    public void copyAndTranslateThePostText() {
        // The number keeps the text unique and short, and the translation must carry it over
        // unchanged.
        long n = System.nanoTime() % 1000000000L;
        String text = "Bonjour mon ami, merci " + n;
        String topic = openWith(text);
        assertEquals(text, text(topic, R.id.title));
        String copy = LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_TOPIC_COPY);
        String translate = LanguageManager.getLangByKey("112140");

        // The first tap on the text offers copy, then translate.
        assertEquals(Arrays.asList(copy, translate), tapText(topic));
        // Item 0 is copy, which puts the exact text on the clipboard.
        popupItems().getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapText(topic);
        popupItems().getChildAt(1).performClick();
        // The translation is appended below the text, so a newline marks its arrival.
        Await.until("the translation", () -> text(topic, R.id.title).contains("\n"));
        // Expected shape: the original text, a blank line, the translation, a blank line, then the
        // "fr" string for key 105321.
        assertEquals(text + "\n\nHello my friend, thanks " + n + "\n\n" + LanguageManager.getLangByKey("105321", "fr"),
                text(topic, R.id.title));
        // Once translated, only copy is offered.
        assertEquals(Collections.singletonList(copy), tapText(topic));
    }

    private String post(String text, long time) {
        // A text-only topic (topicType 1) by the author with the given time; the answer is its id,
        // or "" if the reply has none.
        return Fixture.call("topic/create", "createUid", author, "text", text, "topicType", 1,
                "createTime", time).optString("id");
    }

    private void open() {
        // A new MainActivity on each call; the Screens rule closes the windows when the test ends.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the forum on a new topic of the author's; answers its id once its row is shown. */
    private String openWith(String text) {
        String topic = post(text, System.currentTimeMillis());
        open();
        Await.until("the row", () -> shown(FOLLOW).contains(topic));
        return topic;
    }

    private TimelineFragment tab(int index) {
        // Fragment 0 of MainActivity is the MainFragment, whose child fragments are the tabs in
        // HOT, LATEST, FOLLOW order.
        MainFragment timeline = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        return (TimelineFragment) timeline.getChildFragmentManager().getFragments().get(index);
    }

    private List<String> shown(int index) {
        // The ids of the tab adapter's data, in list order.
        return EntryTest.ids(tab(index).mAdapter.getDatas());
    }

    private RecyclerView list(int index) {
        return tab(index).getView().findViewById(R.id.super_list);
    }

    /** Taps the tab, as the user does before using its rows. */
    private void select(int index) {
        MainFragment timeline = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        ((TabLayout) timeline.getView().findViewById(R.id.tablayout)).getTabAt(index).select();
        // Lets the tab switch settle for 50 ms before its rows are used.
        Await.idleFor(50);
    }

    /**
     * Drags the tab's list down to start a refresh. The spinner calls its listener at the end of an
     * animation Robolectric does not draw, so that call is made here.
     */
    private SwipeRefreshLayout pull(int index) throws Exception {
        SwipeRefreshLayout swipe = tab(index).getView().findViewById(R.id.super_refresh);
        long down = SystemClock.uptimeMillis();
        // Down at y = 10, then moves in 40-pixel steps to 640, then up: a drag long enough for the
        // layout to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        assertTrue(swipe.isRefreshing());
        // Reading the private field lets the test run the same listener the screen registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** A view of the follow tab's row for the topic, looked up afresh (a change rebinds the row). */
    private <T extends View> T view(String topic, int id) {
        RecyclerView list = list(FOLLOW);
        int position = shown(FOLLOW).indexOf(topic);
        // The position is fixed when view is called, and the wait lasts until that position has a
        // laid-out holder.
        Await.until("the row's view", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(String topic, int id) {
        return ((TextView) view(topic, id)).getText().toString();
    }

    private void assertLike(String topic, String count, int icon) {
        TextView like = view(topic, R.id.like_num);
        assertEquals(count, like.getText().toString());
        // The like icon is the left compound drawable of like_num.
        assertEquals(icon, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /** The uids that like the topic in the community database. */
    private static List<String> likers(String topic) throws Exception {
        List<String> uids = new ArrayList<>();
        // Each like entry holds a topicId and a createUid; only those for this topic are kept.
        JSONObject likes = (JSONObject) Fixture.db("coreData/likeOfTopic");
        // The database drops the node once its last like is gone.
        for (Iterator<String> keys = likes == null ? Collections.emptyIterator() : likes.keys(); keys.hasNext(); ) {
            JSONObject like = likes.getJSONObject(keys.next());
            if (topic.equals(like.optString("topicId"))) {
                uids.add(like.getString("createUid"));
            }
        }
        return uids;
    }

    /** Taps the row's text; answers the labels of the quick actions it shows. */
    private List<String> tapText(String topic) {
        view(topic, R.id.title).performClick();
        // The tap must leave a popup showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < popupItems().getChildCount(); i++) {
            labels.add(((TextView) popupItems().getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static ViewGroup popupItems() {
        // The latest popup's content view holds one TextView per quick action, in order.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void followTabRowShowsItsOwnTopicAndAuthorAfterARefresh() throws Exception {
        String first = openWith("first");
        // The author's name loads after the row appears.
        Await.until("the author", () -> "Author".equals(text(first, R.id.nickname)));
        // The age badge is hidden until the author has a gender.
        assertEquals(View.GONE, view(first, R.id.age).getVisibility());
        // Setting gender 2 on the author must give the badge the man_background drawable and show
        // it, without a refresh.
        Fixture.call("user/update", "uid", author, "userInfoMap", new JSONObject().put("gender", 2));
        TextView age = view(first, R.id.age);
        Await.until("the man badge", () -> age.getBackground() != null
                && shadowOf(age.getBackground()).getCreatedFromResId() == R.drawable.man_background);
        assertEquals(View.VISIBLE, age.getVisibility());

        // a newer topic with no text takes the first row, and with it the row's holder
        String other = Fixture.register("Other");
        // The reader also follows the new user, so that user's empty topic joins the follow tab.
        Fixture.call("fans/concern", "fromUid", me, "targetUid", other);
        String empty = Fixture.call("topic/create", "createUid", other, "text", "", "topicType", 1,
                "createTime", System.currentTimeMillis()).optString("id");
        // Refreshes by calling the tab's listener directly.
        tab(FOLLOW).onRefresh();
        Await.until("the refresh", () -> shown(FOLLOW).size() == 2 && "Other".equals(text(empty, R.id.nickname)));
        // A topic with empty text shows an empty title.
        assertEquals("", text(empty, R.id.title));
        // Renaming the author must change only the author's row; the empty topic's row keeps
        // "Other", so rebinding does not mix authors between holders.
        Fixture.call("user/update", "uid", author, "userInfoMap", new JSONObject().put("nickName", "Renamed"));
        Await.until("the new name", () -> "Renamed".equals(text(first, R.id.nickname)));
        assertEquals("Other", text(empty, R.id.nickname));
    }

    @Test
    public void followTabKeepsTheKeyOrderWhicheverTopicAnswersFirst() {
        long t = System.currentTimeMillis();
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            topics.add(post("order " + i, t + i));
        }
        // a topic held by a listener answers at once: the last key of each page answers first
        Firebase base = FirebaseManager.getInstance(RuntimeEnvironment.getApplication()).getCommunityFireBase().child("coreData/topic");
        // held once its data is in: the stub database keeps sending the whole topic list for every
        // listen ever made on it, so a list sent before the topic was written may first bring null
        Set<String> held = new HashSet<>();
        // Records the key of each held topic once data for it has arrived.
        ValueEventListener hold = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    held.add(snapshot.getKey());
                }
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        };
        // Only these two topics are held; the others answer later through the normal path, so the
        // order checked below comes from the keys, not from which answer arrives first.
        Firebase[] refs = {base.child(topics.get(6)), base.child(topics.get(2))};
        for (Firebase ref : refs) {
            ref.addValueEventListener(hold);
        }
        try {
            // Waits until both held listeners have seen their topic's data.
            Await.until("both held", () -> held.size() == 2);
            Collections.reverse(topics);
            // The controller is kept so the screen can be paused, stopped and destroyed below.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            main = screen.get();
            Await.until("the first page", () -> shown(FOLLOW).size() == 5);
            assertEquals(topics.subList(0, 5), shown(FOLLOW));
            list(FOLLOW).scrollBy(0, 100000);
            Await.until("the next page", () -> shown(FOLLOW).size() == 7);
            assertEquals(topics, shown(FOLLOW));

            // leaving while the follow index is asked for again
            tab(FOLLOW).onRefresh();
            // Destroyed right after the refresh starts; the one-second idle lets late answers
            // reach the destroyed screen while the test still runs.
            screen.pause().stop().destroy();
            Await.idleFor(1000);
        } finally {
            // Removes the listeners, so the stub database stops sending to them in later tests.
            for (Firebase ref : refs) {
                ref.removeEventListener(hold);
            }
        }
    }
}
