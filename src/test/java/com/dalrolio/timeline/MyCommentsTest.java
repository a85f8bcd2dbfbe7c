package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.view.CommentListActivity;
import com.dalrolio.timeline.view.DetailActivity;
import com.dalrolio.timeline.view.MyCommentListActivity;
import com.dalrolio.timeline.view.MyReplyCommentListActivity;
import com.firebase.client.Firebase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** Comments on my topics and my replies. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void listsCommentsOnMyTopicsMarksThemReadAndOpensTheTopic() {
        String me = Fixture.register("Jo");
        String other = Fixture.register("Kim");
        String topic = Fixture.topic(me, "My question");
        comment(topic, other, "an answer", System.currentTimeMillis() - 1000);
        comment(topic, other, "another answer", System.currentTimeMillis());
        // Each comment from another user raises the topic owner's unread counter, so two comments
        // give 2.
        assertEquals(2, Fixture.db("coreData/user/" + me + "/unreadBeCommentCount"));
        Fixture.signIn(me);
        MyCommentListActivity list = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();

        Await.until("both comments", () -> Rows.count(root) == 2);
        // The rows are compared as a set because this test does not assert their order.
        assertEquals(new HashSet<>(Arrays.asList("an answer", "another answer")),
                new HashSet<>(Arrays.asList(Rows.text(root, 0, R.id.content), Rows.text(root, 1, R.id.content))));
        // Opening the list resets the unread counter in the database to 0.
        Await.until("comments marked read", () -> Integer.valueOf(0).equals(Fixture.db("coreData/user/" + me + "/unreadBeCommentCount")));
        assertEquals("My question", openedTopicText(list, root));
    }

    @Test
    public void myRepliesNewestFirstAndTheThreadReplyOpensItsTopic() {
        String me = Fixture.register("Lu");
        String other = Fixture.register("Max");
        String older = Fixture.topic(other, "Older topic");
        String newer = Fixture.topic(other, "Newer topic");
        // This comment is a minute older, so it must come last in the newest-first list.
        comment(older, me, "my first word", System.currentTimeMillis() - 60000);
        String theirs = comment(newer, other, "their comment", System.currentTimeMillis() - 2000);
        // A reply by the other user under their own comment gives the thread nested content before
        // my reply is sent.
        Fixture.call("comment/create", "topicId", newer, "createUid", other, "commentContent", "their follow-up",
                "createTime", System.currentTimeMillis() - 1000, "parentCommentId", theirs);
        Fixture.signIn(me);
        // Sending from the thread screen creates a comment by me on the newer topic, through the
        // app's own code.
        CommentListActivity thread = DetailTest.openThread(newer);
        ((TextView) thread.findViewById(R.id.circleEt)).setText("my reply in the thread");
        thread.findViewById(R.id.sendIv).performClick();

        MyReplyCommentListActivity list = Robolectric.buildActivity(MyReplyCommentListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        Await.until("both of my comments", () -> Rows.count(root) == 2);
        // The reply sent just now sorts before the one-minute-old comment.
        assertEquals("my reply in the thread", Rows.text(root, 0, R.id.content));
        assertEquals("my first word", Rows.text(root, 1, R.id.content));
        // The first row is the thread reply, so the detail it opens shows that reply's topic.
        assertEquals("Newer topic", openedTopicText(list, root));
    }

    @Test
    public void aGoneCommentIsSkippedAndAnEditListsNoCommentTwice() {
        String me = Fixture.register("Ned");
        String other = Fixture.register("Ola");
        String mine = Fixture.topic(me, "Mine");
        String theirs = Fixture.topic(other, "Theirs");
        long time = System.currentTimeMillis();
        // Writing directly to the community Firebase creates index entries with no comment record
        // behind them.
        Firebase db = FirebaseManager.getInstance(RuntimeEnvironment.getApplication()).getCommunityFireBase();
        // Both lists name a comment that is gone.
        db.child("freeData/userBeComment/" + me + "/gone").setValue(time);
        db.child("freeData/userComment/" + me + "/gone").setValue(time);
        String[] first = {comment(mine, other, "to me", time - 2000), comment(theirs, me, "from me", time - 2000)};
        Fixture.signIn(me);
        View[] roots = {Robolectric.buildActivity(MyCommentListActivity.class).setup().get().getWindow().getDecorView(),
                Robolectric.buildActivity(MyReplyCommentListActivity.class).setup().get().getWindow().getDecorView()};
        for (View root : roots) {
            // Only the real comment becomes a row; the gone entry adds none.
            Await.until("the comment", () -> Rows.count(root) == 1);
        }
        // These comments arrive while both lists are open, so they must appear without reopening
        // the lists.
        comment(mine, other, "to me again", time - 1000);
        comment(theirs, me, "from me again", time - 1000);
        for (View root : roots) {
            Await.until("both comments", () -> Rows.count(root) == 2);
        }
        for (String id : first) {
            // Editing a listed comment triggers a change event, and the count must stay at 2
            // rather than gain a duplicate row.
            db.child("coreData/comment/" + id + "/commentContent").setValue("edited");
        }
        // No change is expected here, so a fixed wait is used instead of a condition.
        Await.idleFor(1000);
        for (View root : roots) {
            assertEquals(2, Rows.count(root));
        }
    }

    /**
     * The returned id is used as a parentCommentId or as the record to edit.
     */
    private static String comment(String topic, String uid, String text, long time) {
        return Fixture.call("comment/create", "topicId", topic, "createUid", uid, "commentContent", text,
                "createTime", time).optString("id");
    }

    /** Taps the first row, waits for the detail it opens and answers the topic text it shows. */
    private static String openedTopicText(Activity list, View root) {
        Rows.row(root, 0).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        Await.until("the detail", () -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(DetailActivity.class.getName(), started[0].getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started[0]).setup().get();
        return ((TextView) detail.findViewById(R.id.content_tv)).getText().toString();
    }
}
