/*
 * Drives the FansListActivity lists, ConnectFlowListActivity, MyTimelineActivity and
 * FirebaseManager's list lookups against server state seeded through Fixture calls. Each test
 * registers fresh users, links them with fans/concern, visit/create or like/create, signs one in
 * and then opens a screen. open(type) builds a FansListActivity for a list type and returns its
 * decor view, Rows reads its rows, and res reports which drawable a view's background came from,
 * so follow-button states are checked by resource id. Screen contents arrive asynchronously, so
 * checks wait through Await.until, and Await.idleFor is used where the point is that nothing
 * changes.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.ConnectFlowListActivity;
import com.dalrolio.timeline.view.DetailActivity;
import com.dalrolio.timeline.view.FansListActivity;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.IDataChangeList;
import com.dalrolio.timeline.view.MyTimelineActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** User lists, the add-friends screen, my topics. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void eachListShowsItsUsersUnderItsTitleOnce() throws Exception {
        // Each of the four helper users is tied to me by exactly one relation, so list type n must
        // show names[n-1] and no one else.
        String me = Fixture.register("Lister");
        String[] names = {"Followed", "Visiting", "Fanning", "Liking"};
        String[] uids = new String[4];
        for (int i = 0; i < 4; i++) {
            uids[i] = Fixture.register(names[i]);
        }
        Fixture.call("fans/concern", "fromUid", me, "targetUid", uids[0]);
        Fixture.call("visit/create", "fromUid", uids[1], "targetUid", me);
        Fixture.call("fans/concern", "fromUid", uids[2], "targetUid", me);
        Fixture.call("like/create", "createUid", uids[3], "targetUid", me);
        Fixture.signIn(me);
        String[] titles = {"Follow", "Visitors", "Followers", "Likes"};
        View[] roots = new View[4];
        for (int type = 1; type <= 4; type++) {
            View root = roots[type - 1] = open(type);
            Await.until("list " + type, () -> Rows.count(root) == 1);
            assertEquals(names[type - 1], Rows.text(root, 0, R.id.nickname));
            assertEquals(titles[type - 1], ((TextView) root.findViewById(R.id.title_bar_title)).getText().toString());
        }
        // A later change to a listed user does not list that user again.
        for (String uid : uids) {
            // Updating each listed user's profile fires change events for users already shown;
            // after a second of idle, each list must still hold one row.
            Fixture.call("user/update", "uid", uid, "userInfoMap", new JSONObject().put("motto", "changed"));
        }
        Await.idleFor(1000);
        for (View root : roots) {
            assertEquals(1, Rows.count(root));
        }
    }

    @Test
    public void rowFollowButtonChangesOnceTheServerAgrees() {
        String me = Fixture.register("Rower");
        String fan = Fixture.register("RowFan");
        String followed = Fixture.register("RowFollowed");
        Fixture.call("fans/concern", "fromUid", fan, "targetUid", me);
        Fixture.call("fans/concern", "fromUid", me, "targetUid", followed);
        Fixture.signIn(me);

        View fans = open(3);
        Await.until("my fan", () -> Rows.count(fans) == 1);
        View button = Rows.row(fans, 0).findViewById(R.id.follow_btn);
        // The idle wait lets any late state load land before the starting drawable is checked.
        Await.idleFor(300);
        assertEquals(R.drawable.follow_btn, res(button));
        button.performClick();
        // Following a fan who already follows me switches the button to the mutual drawable, and
        // the record appears under userFollow/me/fan.
        Await.until("mutual", () -> res(button) == R.drawable.follow_eachother);
        assertNotNull(Fixture.db("freeData/userFollow/" + me + "/" + fan));
        // A second of idle checks that no later event reverts the mutual state.
        Await.idleFor(1000);
        assertEquals(R.drawable.follow_eachother, res(button));
        // Clicking the mutual button unfollows, which restores the plain button and removes the
        // record.
        button.performClick();
        Await.until("follow again", () -> res(button) == R.drawable.follow_btn);
        assertNull(Fixture.db("freeData/userFollow/" + me + "/" + fan));

        View follows = open(1);
        Await.until("my followed user", () -> Rows.count(follows) == 1);
        View followedButton = Rows.row(follows, 0).findViewById(R.id.follow_btn);
        Await.until("followed", () -> res(followedButton) == R.drawable.followed_btn);
        followedButton.performClick();
        Await.until("unfollowed", () -> res(followedButton) == R.drawable.follow_btn);
        assertNull(Fixture.db("freeData/userFans/" + followed + "/" + me));
    }

    @Test
    public void fanRowsShowTheGenderBadgeOfUserGender() {
        String me = Fixture.register("Badger");
        String[] fans = {"Her", "Him"};
        for (int gender = 1; gender <= 2; gender++) {
            // Users are registered directly so that gender can be set: gender 1 gets nickname Her
            // and gender 2 gets Him.
            String uid = Fixture.call("user/register", "serverId", "1", "gameUid", "g" + System.nanoTime(),
                    "nickName", fans[gender - 1], "gender", gender).optString("uid");
            Fixture.call("fans/concern", "fromUid", uid, "targetUid", me);
        }
        Fixture.signIn(me);
        View root = open(3);
        Await.until("both fans", () -> Rows.count(root) == 2);
        for (int i = 0; i < 2; i++) {
            TextView age = Rows.row(root, i).findViewById(R.id.age_tv);
            // Row order is not fixed, so each row is matched by its nickname.
            boolean her = "Her".equals(Rows.text(root, i, R.id.nickname));
            assertEquals(her ? R.drawable.lady_background : R.drawable.man_background, res(age));
            // Index 0 of getCompoundDrawables is the age TextView's left drawable, which must come
            // from the icon matching the gender.
            assertEquals(her ? R.drawable.lady : R.drawable.man,
                    shadowOf(age.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void addFriendsListsMyFansWithTheirAgeAndFollowsThem() {
        String me = Fixture.register("Friendly");
        User fan = new User();
        // The birthday is set on a local User so that getAgeStr gives the age text the row should
        // show, with no age written into the test.
        fan.setBirthday(815761505070L);
        fan.setUid(Fixture.call("user/register", "serverId", "1", "gameUid", "g" + System.nanoTime(),
                "nickName", "NewFriend", "birthday", fan.getBirthday()).optString("uid"));
        Fixture.call("fans/concern", "fromUid", fan.getUid(), "targetUid", me);
        Fixture.signIn(me);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // showActivity starts the screen from caller; the shadow captures that intent, and the
        // list is built from it so its extras are kept.
        ConnectFlowListActivity.showActivity(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ConnectFlowListActivity.class, started).setup().get();
        View root = list.getWindow().getDecorView();
        Await.until("my fan", () -> Rows.count(root) == 1);
        assertEquals("NewFriend", Rows.text(root, 0, R.id.nickname));
        assertEquals(fan.getAgeStr(), Rows.text(root, 0, R.id.age_tv));
        View button = Rows.row(root, 0).findViewById(R.id.follow_btn);
        button.performClick();
        // On this screen a click turns the button to the followed drawable and writes the follow
        // record.
        Await.until("followed", () -> res(button) == R.drawable.followed_btn);
        assertNotNull(Fixture.db("freeData/userFollow/" + me + "/" + fan.getUid()));
    }

    @Test
    public void myTopicsAreListedAndATapOpensTheDetail() {
        String me = Fixture.register("Poster");
        String first = Fixture.topic(me, "first of mine");
        String second = Fixture.topic(me, "second of mine");
        // A topic by another user must not appear, so the list holds exactly two rows.
        Fixture.topic(Fixture.register("Stranger"), "not mine");
        Fixture.signIn(me);
        MyTimelineActivity list = Robolectric.buildActivity(MyTimelineActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        Await.until("my topics", () -> Rows.count(root) == 2);
        // The two titles are compared as a set because row order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("first of mine", "second of mine")),
                new HashSet<>(Arrays.asList(Rows.text(root, 0, R.id.title), Rows.text(root, 1, R.id.title))));
        // Tapping row 1 starts DetailActivity with the row's topic serialized under KEY_TOPIC; its
        // text and id must match that row.
        Rows.row(root, 1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        TimelineItem opened = (TimelineItem) detail.getSerializableExtra("KEY_TOPIC");
        assertEquals(Rows.text(root, 1, R.id.title), opened.getText());
        // The opened topic's expected id is picked by its text: first when it starts with "first",
        // otherwise second.
        assertEquals(opened.getText().startsWith("first") ? first : second, opened.getId());
    }

    @Test
    public void listsWaitForEveryLookupAndLeaveMissingUsersOut() {
        // Each user both follows me and is followed by me, and also visits and likes me, so each
        // of the four lists should hold exactly First and Last.
        String me = Fixture.register("Waiter");
        String last = null;
        for (String name : new String[]{"First", "Last"}) {
            last = Fixture.register(name);
            Fixture.call("fans/concern", "fromUid", me, "targetUid", last);
            Fixture.call("fans/concern", "fromUid", last, "targetUid", me);
            Fixture.call("visit/create", "fromUid", last, "targetUid", me);
            Fixture.call("like/create", "createUid", last, "targetUid", me);
        }
        Fixture.signIn(me);
        FirebaseManager manager = FirebaseManager.getInstance(RuntimeEnvironment.getApplication());
        // Last is held locally, so its lookup answers before First's.
        List<User> held = new ArrayList<>();
        manager.getUser(last, new IDataChange<User>() {
            @Override
            public void OnSuccess(User user) {
                held.add(user);
            }

            @Override
            public void OnFailed() {
            }
        });
        Await.until("Last held", () -> !held.isEmpty());
        // There is one report per list, in call order, and each success adds a set of nicknames to
        // it.
        List<List<Set<String>>> reports = new ArrayList<>();
        manager.getUserFollowsList(me, record(reports));
        manager.getWhoSeeMeList(me, record(reports));
        manager.getUserFansList(me, record(reports));
        manager.getUserlikemeList(me, record(reports));
        // Waits until every list has answered at least once.
        Await.until("four lists", () -> reports.stream().noneMatch(List::isEmpty));
        // Each index gains a newest entry whose user is gone.
        for (String index : new String[]{"userFollow", "userBeVisit", "userFans", "userBeLike"}) {
            // The entry is written straight into each of the four indexes with a createtime one
            // minute ahead, so it is the newest in each list.
            manager.getCommunityFireBase().child("freeData").child(index).child(me).child("gone")
                    .setValue(Collections.singletonMap("createtime", System.currentTimeMillis() + 60000));
        }
        // Each index change produces another delivery; every set delivered, first or later, must
        // be exactly First and Last, so no list is reported before all its lookups finish, and the
        // gone entry is left out.
        Await.until("four lists again", () -> reports.stream().allMatch(r -> r.size() > 1));
        for (List<Set<String>> report : reports) {
            for (Set<String> names : report) {
                assertEquals(new HashSet<>(Arrays.asList("First", "Last")), names);
            }
        }
    }

    /** Adds to reports a list that receives the nicknames of each list the listener is given. */
    private static IDataChangeList<User> record(List<List<Set<String>>> reports) {
        List<Set<String>> report = new ArrayList<>();
        reports.add(report);
        return new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> users) {
                Set<String> names = new HashSet<>();
                for (User user : users) {
                    names.add(user.getNickName());
                }
                report.add(names);
            }

            // A failure adds nothing, so a failing list leaves its report empty and the waits
            // above do not pass on it.
            @Override
            public void OnFailed() {
            }
        };
    }

    @Test
    public void myTopicsRefreshAndAClosedScreenListensNoMore() {
        String me = Fixture.register("Keeper");
        Fixture.topic(me, "kept");
        Fixture.signIn(me);
        // The controller is kept so that this first screen can be paused, stopped and destroyed
        // later.
        ActivityController<MyTimelineActivity> closed = Robolectric.buildActivity(MyTimelineActivity.class).setup();
        View root = closed.get().getWindow().getDecorView();
        Await.until("my topic", () -> Rows.count(root) == 1);
        SwipeRefreshLayout pull = root.findViewById(R.id.super_refresh);
        // Refreshing is set by hand and onRefresh is called directly; refreshing turning false
        // shows that the refresh completed.
        pull.setRefreshing(true);
        closed.get().onRefresh();
        Await.until("the refresh", () -> !pull.isRefreshing());
        // After destroy, this first screen's row count must stop changing.
        closed.pause().stop().destroy();

        View open = Robolectric.buildActivity(MyTimelineActivity.class).setup().get().getWindow().getDecorView();
        Await.until("my topic again", () -> Rows.count(open) == 1);
        Fixture.topic(me, "new");
        // Both screens' listeners watch the same query, so one answer reaches them together.
        Await.until("the new topic", () -> Rows.count(open) == 2);
        // The destroyed screen's view still shows only the old topic, so it received no update.
        assertEquals(1, Rows.count(root));
    }

    private static View open(int type) {
        // The type extra picks which list FansListActivity shows.
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(FansListActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private static int res(View view) {
        // getCreatedFromResId is the Robolectric shadow's record of the resource a drawable was
        // inflated from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void fanRowTakenByTheNextFanShowsAndFollowsOnlyThatFan() throws Exception {
        String me = Fixture.register("Keeper");
        String gone = Fixture.register("Leaving");
        String stays = Fixture.register("Staying");
        Fixture.call("fans/concern", "fromUid", gone, "targetUid", me);
        Fixture.call("fans/concern", "fromUid", stays, "targetUid", me);
        Fixture.signIn(me);
        View fans = open(3);
        // Waits until Leaving is in row 0 so that, once Leaving unfollows, Staying takes over that
        // same row position.
        Await.until("both fans", () -> Rows.count(fans) == 2 && "Leaving".equals(Rows.text(fans, 0, R.id.nickname)));
        Fixture.call("fans/unconcern", "fromUid", gone, "targetUid", me);
        Await.until("the fan left", () -> Rows.count(fans) == 1 && "Staying".equals(Rows.text(fans, 0, R.id.nickname)));
        View button = Rows.row(fans, 0).findViewById(R.id.follow_btn);
        // Following the departed fan must not change the row now showing Staying; after a second,
        // its button is still plain.
        Fixture.call("fans/concern", "fromUid", me, "targetUid", gone);
        Await.idleFor(1000);
        assertEquals(R.drawable.follow_btn, res(button));
        // The click follows only Staying, whose follow record is then checked.
        button.performClick();
        Await.until("mutual", () -> res(button) == R.drawable.follow_eachother);
        assertNotNull(Fixture.db("freeData/userFollow/" + me + "/" + stays));
    }
}
