/*
 * Checks the profile screens against the stub server. The first test covers MainActivity's center
 * tab: its counts, its unread badges, and the screen each entry opens. The second covers the
 * review screen's fields and an edit screen that sends only the fields that changed. The third
 * covers another user's page: the visit it records and its follow, like and chat buttons. Data is
 * set up through Fixture.call routes and read back with Fixture.db and Rows.logged. Screens update
 * asynchronously, so each check first waits with Await.until; openEdit and text are helpers shared
 * by the tests.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.timeline.view.ChatActivity;
import com.dalrolio.timeline.view.ChatChannelListActivity;
import com.dalrolio.timeline.view.FansListActivity;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.MyCommentListActivity;
import com.dalrolio.timeline.view.MyReplyCommentListActivity;
import com.dalrolio.timeline.view.MyTimelineActivity;
import com.dalrolio.timeline.view.PersonCenterEditActivity;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;
import com.dalrolio.timeline.view.PersonOtherDetailActivity;
import com.dalrolio.timeline.view.fragment.MyCenterFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** My center, my profile and its edit, another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void myCenterShowsProfileUnreadBadgesAndEntries() {
        String me = Fixture.register("Centre");
        String fan = Fixture.register("CentreFan");
        Fixture.call("fans/concern", "fromUid", fan, "targetUid", me);
        Fixture.signIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_indicator)).getChildAt(1).performClick();
        View center = null;
        // If no MyCenterFragment is found, center stays null and the first lookup through it
        // throws.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCenterFragment) {
                center = ((MyCenterFragment) f).getView();
            }
        }
        // Copied into a final local so the lambdas below can read it.
        final View v = center;
        // The fan count arrives asynchronously, so it is awaited before the other fields are read.
        Await.until("the fan count", () -> "Fans 1".equals(text(v, R.id.fans)));
        assertEquals("Centre", text(v, R.id.nikename));
        assertEquals("Account id:" + Fixture.db("coreData/user/" + me + "/gameUid"), text(v, R.id.mycount_id));
        assertEquals("Follow 0", text(v, R.id.followme));
        // Both unread badges stay hidden while nothing is unread.
        assertEquals(View.GONE, v.findViewById(R.id.comment_num_tv).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.chat_num_tv).getVisibility());

        // A comment by the fan on my topic and a message from the fan each add one unread item.
        // Both badges appear and show "1".
        Fixture.call("comment/create", "topicId", Fixture.topic(me, "mine"), "createUid", fan,
                "commentContent", "hi", "createTime", System.currentTimeMillis());
        Fixture.call("message/send", "senderUid", fan, "receiverUid", me, "type", 1, "text", "yo",
                "sendLocalTime", System.currentTimeMillis());
        Await.until("both badges", () -> v.findViewById(R.id.comment_num_tv).getVisibility() == View.VISIBLE
                && v.findViewById(R.id.chat_num_tv).getVisibility() == View.VISIBLE);
        assertEquals("1", text(v, R.id.comment_num_tv));
        assertEquals("1", text(v, R.id.chat_num_tv));

        // entries and opens are parallel arrays: tapping entries[i] must start opens[i].
        int[] entries = {R.id.followme, R.id.whoseeme, R.id.fans, R.id.wholikeme, R.id.mydynamic, R.id.mycomment,
                R.id.comment_layout, R.id.chat_layout, R.id.head_pic, R.id.edit_textview};
        Class<?>[] opens = {FansListActivity.class, FansListActivity.class, FansListActivity.class,
                FansListActivity.class, MyTimelineActivity.class, MyReplyCommentListActivity.class,
                MyCommentListActivity.class, ChatChannelListActivity.class, PersonCenterReviewActivity.class,
                PersonCenterReviewActivity.class};
        for (int i = 0; i < entries.length; i++) {
            v.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the intent, so each tap's start is read exactly
            // once.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            // The first four taps all open FansListActivity and differ only by "type": followme 1,
            // whoseeme 2, fans 3, wholikeme 4.
            if (i < 4) {
                assertEquals(i + 1, next.getIntExtra("type", 0));
            }
        }
    }

    @Test
    public void reviewShowsMyFieldsAndTheEditSavesOnlyChangedOnes() throws Exception {
        Calendar birthday = Calendar.getInstance();
        // The birthday is 25 years and 3 days back, so this year's birthday has just passed and
        // the screen must show 25, not 24.
        birthday.add(Calendar.YEAR, -25);
        birthday.add(Calendar.DAY_OF_MONTH, -3);
        String gameUid = "g" + System.nanoTime();
        // Registered directly with every profile field, so each one shown below can be checked
        // against what was sent.
        String me = Fixture.call("user/register", "serverId", "7", "gameUid", gameUid,
                "nickName", "Reva", "motto", "carpe diem", "nation", "FR", "region", "Lyon", "lifestatus", "single",
                "like", "chess", "birthday", birthday.getTimeInMillis()).getString("uid");
        Fixture.signIn(me);
        PersonCenterReviewActivity review = Robolectric.buildActivity(PersonCenterReviewActivity.class).setup().get();
        View r = review.getWindow().getDecorView();
        assertEquals("Reva", text(r, R.id.nikesname));
        assertEquals("carpe diem", text(r, R.id.sign));
        assertEquals("FR", text(r, R.id.tv_nation));
        assertEquals("Lyon", text(r, R.id.tv_city));
        assertEquals("7", text(r, R.id.tv_server));
        assertEquals("single", text(r, R.id.tv_status));
        assertEquals("chess", text(r, R.id.tv_like));
        // The age is derived from the birthday set above.
        assertEquals("25", text(r, R.id.tv_age));
        assertEquals("Account id:" + gameUid, text(r, R.id.mycount_id));

        PersonCenterEditActivity edit = openEdit(review);
        // The fields are found by child index: child 3 is the motto the review shows in sign, and
        // child 11 is the like field.
        ViewGroup fields = edit.findViewById(R.id.person_edit_fields);
        ((EditText) fields.getChildAt(3)).setText("seize the day");
        ((EditText) fields.getChildAt(11)).setText("go");
        edit.findViewById(R.id.person_edit_save).performClick();
        Await.until("the edit to close", edit::isFinishing);
        // The last logged update request is taken as the one the save just sent.
        JSONArray updates = Rows.logged("user/update");
        JSONObject sent = updates.getJSONObject(updates.length() - 1).getJSONObject("body");
        assertEquals(me, sent.getString("uid"));
        // Only the two edited fields are sent, not the whole profile.
        assertEquals(2, sent.getJSONObject("userInfoMap").length());
        assertEquals("go", Fixture.db("coreData/user/" + me + "/like"));
        // The review screen picks up the new values after the edit closes.
        Await.until("the review to show the new fields",
                () -> "seize the day".equals(text(r, R.id.sign)) && "go".equals(text(r, R.id.tv_like)));

        // Saving with nothing changed closes without a request.
        PersonCenterEditActivity unchanged = openEdit(review);
        unchanged.findViewById(R.id.person_edit_save).performClick();
        // With nothing changed, the edit screen finishes at once, without waiting.
        assertTrue(unchanged.isFinishing());
        // The count of logged user/update requests is unchanged, so no request was sent.
        assertEquals(updates.length(), Rows.logged("user/update").length());
    }

    @Test
    public void otherProfileRecordsTheVisitFollowsLikesAndOpensChat() {
        String me = Fixture.register("Visitor");
        String other = Fixture.register("Host");
        Fixture.signIn(me);
        Intent intent = new Intent().putExtra("uid", other);
        // The page is told whose profile to show through the "uid" extra.
        Activity page = Robolectric.buildActivity(PersonOtherDetailActivity.class, intent).setup().get();
        View p = page.getWindow().getDecorView();
        Await.until("the profile", () -> "Host".equals(text(p, R.id.nickname_tv)));
        assertEquals("Account id:" + Fixture.db("coreData/user/" + other + "/gameUid"), text(p, R.id.mycount_id));
        // Opening the page records the visit under freeData/userBeVisit/host/visitor.
        Await.until("the visit", () -> Fixture.db("freeData/userBeVisit/" + other + "/" + me) != null);

        View follow = p.findViewById(R.id.followother_btn);
        // The label goes Follow, then Followed after the tap, then Mutual once the host follows
        // back, then Follow again after the next tap.
        assertEquals("Follow", text(p, R.id.followother_btn));
        follow.performClick();
        Await.until("followed", () -> "Followed".equals(text(p, R.id.followother_btn)));
        assertNotNull(Fixture.db("freeData/userFollow/" + me + "/" + other));
        // The follow-back goes through the server only, and the button picks it up without a tap.
        Fixture.call("fans/concern", "fromUid", other, "targetUid", me);
        Await.until("mutual", () -> "Mutual".equals(text(p, R.id.followother_btn)));
        // Tapping while the label reads Mutual unfollows, and the follow record is removed.
        follow.performClick();
        Await.until("unfollowed", () -> "Follow".equals(text(p, R.id.followother_btn)));
        assertNull(Fixture.db("freeData/userFollow/" + me + "/" + other));

        ImageView like = p.findViewById(R.id.like);
        like.performClick();
        // The like icon switches between the likeme and unlike drawables. Liking writes
        // freeData/userLikeUser/me/other, and unliking clears freeData/userBeLike/other/me.
        Await.until("liked", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.likeme);
        assertNotNull(Fixture.db("freeData/userLikeUser/" + me + "/" + other));
        like.performClick();
        Await.until("unliked", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.unlike);
        assertNull(Fixture.db("freeData/userBeLike/" + other + "/" + me));

        p.findViewById(R.id.chat_message).performClick();
        // The chat button opens ChatActivity on the host, passed as oppositeUid.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getStringExtra("oppositeUid"));
    }

    private static PersonCenterEditActivity openEdit(PersonCenterReviewActivity review) {
        review.findViewById(R.id.person_edit).performClick();
        // Consumes the start the tap just made, so each call builds the edit screen from its own
        // intent.
        Intent next = shadowOf(review).getNextStartedActivity();
        return Robolectric.buildActivity(PersonCenterEditActivity.class, next).setup().get();
    }

    private static String text(View root, int id) {
        // The view must be a TextView; any other view makes the cast throw.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
