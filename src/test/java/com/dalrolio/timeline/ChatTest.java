/*
 * End-to-end checks of the chat channel list and the chat screen, run under Robolectric against
 * live data. Each test registers users, posts messages through Fixture.call, signs one user in,
 * builds the real activity, then polls with Await.until until rows, texts or database values read
 * with Fixture.db reach the expected state. Rows reads list rows and their bound items, and
 * Rows.logged finds recorded server requests by endpoint and body field. Because answers arrive
 * asynchronously, checks that something did not happen first idle for a fixed time with
 * Await.idleFor.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.model.ChannelInfo;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.view.ChatActivity;
import com.dalrolio.timeline.view.ChatChannelListActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chat channels and chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void channelsShowLastMessageTimeAndUnreadAndATapOpensTheChat() {
        String me = Fixture.register("Nia");
        String bob = Fixture.register("Bob");
        String cat = Fixture.register("Cat");
        // Starting 5 s in the past keeps all three send times before now and one second apart, so
        // the newest message in the channel with bob is at time + 1000.
        long time = System.currentTimeMillis() - 5000;
        send(bob, me, "hi", time);
        send(bob, me, "are you there", time + 1000);
        send(me, cat, "hello Cat", time + 2000);
        Fixture.signIn(me);
        ChatChannelListActivity channels = Robolectric.buildActivity(ChatChannelListActivity.class).setup().get();
        View root = channels.getWindow().getDecorView();
        Await.until("both channels", () -> Rows.count(root) == 2);

        // Channel order is not asserted, so bob's row is found by its item's channel id; with two
        // rows the other one is 1 - withBob.
        int withBob = position(root, bob);
        Await.until("Bob's name", () -> "Bob".equals(Rows.text(root, withBob, R.id.nickname_tv)));
        assertEquals("are you there", Rows.text(root, withBob, R.id.lastmsg_tv));
        assertEquals(TimeUtil.getTimeFormatText(time + 1000), Rows.text(root, withBob, R.id.lasttime_tv));
        // bob sent two messages to me, hence 2; the channel with cat holds only a message me sent,
        // so its badge stays hidden.
        assertEquals("2", Rows.text(root, withBob, R.id.chat_num_tv));
        assertEquals(View.VISIBLE, Rows.row(root, withBob).findViewById(R.id.chat_num_tv).getVisibility());
        assertEquals(View.GONE, Rows.row(root, 1 - withBob).findViewById(R.id.chat_num_tv).getVisibility());

        Rows.row(root, withBob).performClick();
        // Robolectric records the started intent instead of launching it, so the chat is built
        // from that intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(channels).getNextStartedActivity()).setup().get();
        View chatRoot = chat.getWindow().getDecorView();
        Await.until("the chat with Bob", () -> Rows.count(chatRoot) == 2
                && "Bob".equals(((TextView) chat.findViewById(R.id.title_bar_title)).getText().toString()));
    }

    @Test
    public void longPressDeletesOnlyWhenChosen() throws Exception {
        String me = Fixture.register("Oz");
        String bob = Fixture.register("Bob");
        String cat = Fixture.register("Cat");
        send(bob, me, "from Bob", System.currentTimeMillis() - 1000);
        send(cat, me, "from Cat", System.currentTimeMillis());
        Fixture.signIn(me);
        ChatChannelListActivity channels = Robolectric.buildActivity(ChatChannelListActivity.class).setup().get();
        View root = channels.getWindow().getDecorView();
        Await.until("both channels", () -> Rows.count(root) == 2);

        Rows.row(root, position(root, bob)).performLongClick();
        // Choosing item 1 must not delete: after half a second of idling no channel/remove request
        // from me is logged, while item 0 below logs exactly one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Await.idleFor(500);
        assertEquals(0, Rows.logged("channel/remove", "uid", me).length());
        Rows.row(root, position(root, bob)).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Await.until("Bob's channel gone", () -> Rows.count(root) == 1);
        assertEquals(cat, channelId(root, 0));
        // Beyond the list, the database must lose exactly bob's channel node under me and keep
        // cat's.
        assertNull(Fixture.db("freeData/messageChannel/" + me + "/" + bob));
        assertNotNull(Fixture.db("freeData/messageChannel/" + me + "/" + cat));
        assertEquals(1, Rows.logged("channel/remove", "uid", me).length());
    }

    @Test
    public void chatShowsTheLastTenMarksThemReadAndSendReachesBothSides() {
        String me = Fixture.register("Pia");
        String bob = Fixture.register("Bob");
        sendTwelve(bob, me);
        // Twelve sent messages count 12 toward my total unread before the chat opens; the read
        // check below brings it to 0.
        assertEquals(12, Fixture.db("coreData/user/" + me + "/unreadChatMsgCount"));
        Fixture.signIn(me);
        ChatActivity chat = openChat(bob);
        View root = chat.getWindow().getDecorView();
        Await.until("ten messages", () -> Rows.count(root) == 10);
        // Ten rows out of twelve messages means the first page is the newest ten, oldest first: m3
        // through m12.
        assertEquals(texts(3, 12), shown(root));
        Await.until("marked read", () -> Integer.valueOf(0).equals(Fixture.db("freeData/messageChannel/" + me + "/" + bob + "/unreadCount"))
                && Integer.valueOf(0).equals(Fixture.db("coreData/user/" + me + "/unreadChatMsgCount")));

        EditText box = chat.findViewById(R.id.circleEt);
        box.setText("hello Bob");
        chat.findViewById(R.id.sendIv).performClick();
        Await.until("the box cleared", () -> box.getText().length() == 0);
        Await.until("my message shown", () -> shown(root).contains("hello Bob"));

        // Signing bob in and opening his chat with me: 13 messages now exist, so his first page of
        // ten is m4 to m12 plus hello Bob.
        Fixture.signIn(bob);
        View theirs = openChat(me).getWindow().getDecorView();
        Await.until("my message on Bob's side", () -> Rows.count(theirs) == 10 && shown(theirs).contains("hello Bob"));
    }

    @Test
    public void pullLoadsOlderMessagesOnce() {
        String me = Fixture.register("Quin");
        String bob = Fixture.register("Bob");
        sendTwelve(bob, me);
        Fixture.signIn(me);
        ChatActivity chat = openChat(bob);
        View root = chat.getWindow().getDecorView();
        Await.until("ten messages", () -> Rows.count(root) == 10);

        // onRefresh stands in for the pull gesture; the older page adds m1 and m2, giving 12 rows.
        chat.onRefresh();
        Await.until("the older page", () -> Rows.count(root) == 12);
        assertEquals(texts(1, 12), shown(root));
        // A second pull finds nothing older; after idling 1.5 s the list must still be m1 to m12
        // with no duplicates.
        chat.onRefresh();
        Await.idleFor(1500);
        assertEquals(texts(1, 12), shown(root));
    }

    @Test
    public void emptyTextIsNotSentAndAFailedSendKeepsTheText() throws Exception {
        String me = Fixture.register("Rex");
        // A uid made fresh from nanoTime is never registered, so the server refuses the send with
        // 404.
        String nobody = "nobody" + System.nanoTime();
        Fixture.signIn(me);
        ChatActivity chat = openChat(nobody);
        EditText box = chat.findViewById(R.id.circleEt);

        // A lone space counts as empty, so no request goes out; the count of exactly one logged
        // send below confirms it.
        box.setText(" ");
        chat.findViewById(R.id.sendIv).performClick();
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast());
        box.setText("anyone?");
        chat.findViewById(R.id.sendIv).performClick();
        Await.until("the refused send", () -> Rows.logged("message/send", "senderUid", me).length() == 1);
        // Idling lets the app's handling of the refusal run before the box is checked; the text
        // must survive it.
        Await.idleFor(300);
        assertEquals("anyone?", box.getText().toString());
        JSONObject sent = Rows.logged("message/send", "senderUid", me).getJSONObject(0);
        assertEquals(404, sent.getInt("status"));
        assertEquals("anyone?", sent.getJSONObject("body").getString("text"));
    }

    @Test
    public void aNewMessageThenAnEditListEachMessageOnce() {
        String me = Fixture.register("Sal");
        String bob = Fixture.register("Bob");
        long time = System.currentTimeMillis() - 5000;
        // m1's id is kept so its text can be changed directly in the database later.
        String m1 = Fixture.call("message/send", "senderUid", bob, "receiverUid", me, "type", 1, "text", "m1",
                "sendLocalTime", time).optString("id");
        Fixture.signIn(me);
        View root = openChat(bob).getWindow().getDecorView();
        Await.until("m1", () -> Rows.count(root) == 1);
        send(bob, me, "m2", time + 1000);
        Await.until("m1 and m2", () -> Rows.count(root) == 2);
        // Writing the text directly through Firebase fires a change for a message already listed;
        // after a second of idling the list must still read m1, m2, so the change neither adds a
        // row nor alters the shown text.
        FirebaseManager.getInstance(RuntimeEnvironment.getApplication()).getCommunityFireBase()
                .child("coreData/message/" + m1 + "/text").setValue("edited");
        Await.idleFor(1000);
        assertEquals(texts(1, 2), shown(root));
    }

    private static void send(String from, String to, String text, long time) {
        Fixture.call("message/send", "senderUid", from, "receiverUid", to, "type", 1, "text", text, "sendLocalTime", time);
    }

    /** m1 .. m12 from sender to receiver, a second apart. */
    private static void sendTwelve(String from, String to) {
        // m1 is 59 s old and m12 48 s old, so all twelve lie in the past in strictly rising order.
        long time = System.currentTimeMillis() - 60000;
        for (int i = 1; i <= 12; i++) {
            send(from, to, "m" + i, time + i * 1000);
        }
    }

    private static List<String> texts(int from, int to) {
        List<String> texts = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            texts.add("m" + i);
        }
        return texts;
    }

    private static List<String> shown(View root) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < Rows.count(root); i++) {
            texts.add(Rows.text(root, i, R.id.content_tv));
        }
        return texts;
    }

    private static ChatActivity openChat(String oppositeUid) {
        // showActivity needs an Activity to start from, so a bare host is built and its recorded
        // intent is replayed into ChatActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.showActivity(host, oppositeUid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static String channelId(View root, int pos) {
        return Rows.<ChannelInfo>item(root, pos).getChannelId();
    }

    /**
     * Assumes exactly two rows: anything other than uid at row 0 is taken to be at row 1.
     */
    private static int position(View root, String uid) {
        return uid.equals(channelId(root, 0)) ? 0 : 1;
    }

    @Test
    public void channelRowTakenByTheNextChannelShowsOnlyItsPeer() throws Exception {
        String me = Fixture.register("Pia");
        String bob = Fixture.register("Bob");
        String cat = Fixture.register("Cat");
        send(bob, me, "from Bob", System.currentTimeMillis() - 1000);
        send(cat, me, "from Cat", System.currentTimeMillis());
        Fixture.signIn(me);
        View root = Robolectric.buildActivity(ChatChannelListActivity.class).setup().get().getWindow().getDecorView();
        Await.until("both peers", () -> Rows.count(root) == 2 && "Bob".equals(Rows.text(root, 0, R.id.nickname_tv))
                && "Cat".equals(Rows.text(root, 1, R.id.nickname_tv)));
        Fixture.call("channel/remove", "uid", me, "channelId", bob);
        // Removing bob's channel through the server moves cat's channel up to row 0.
        Await.until("only Cat", () -> Rows.count(root) == 1 && "Cat".equals(Rows.text(root, 0, R.id.nickname_tv)));
        // Renaming bob after his channel is gone must not reach row 0; the 1 s idle lets any name
        // update arrive before the check.
        Fixture.call("user/update", "uid", bob, "userInfoMap", new JSONObject().put("nickName", "Bobby"));
        Await.idleFor(1000);
        assertEquals("Cat", Rows.text(root, 0, R.id.nickname_tv));
    }
}
