/*
 * Exercises how the forum is entered and used without a screen, under Robolectric, against HTTP
 * and database endpoints named by system properties. FireUtil.createUser either registers an
 * account or reuses a cached uid; MainActivity's rules gate round-trips through
 * PrivatePolicyActivity; BaseFragmentActivity hosts a named fragment; FirebaseManager writes
 * picture versions. The tests share the UserManager singleton, the default SharedPreferences and
 * the static SwitchUtils flags, so each test clears users.user or signs a fresh account in before
 * it acts, and tearDown turns the regulation switch back off. Results are read back from logged
 * register requests and from the open database over plain URL reads.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.FireUtil;
import com.dalrolio.timeline.utils.HttpUtil;
import com.dalrolio.timeline.view.BaseFragmentActivity;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.PrivatePolicyActivity;
import com.dalrolio.timeline.view.fragment.TimelineFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Entering the forum as the game does it, the rules gate, the fragment host and the
 * calls made without a screen; also the look-ups TimelineTest and PostTest share.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    @Rule
    public final Screens screens = new Screens();

    private final Application app = RuntimeEnvironment.getApplication();
    private final UserManager users = UserManager.getInstance();
    /**
     * The test reads two kinds of key here: "timeline_" + gameUid holds the cached forum uid, and
     * "timeline_rule" + uid holds the confirmed rule version.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        // openWithRules sets this static flag to true. Without the reset, later tests that build
        // MainActivity would meet the rules gate.
        SwitchUtils.forumRegulation = false;
    }

    @Test
    public void firstEntryRegistersThenTheCachedUidIsUsed() throws Exception {
        // A nanoTime-based game uid is new to the server, so the first entry has to register, and
        // the register count below can be asserted exactly.
        String gameUid = "g" + System.nanoTime();
        // Clearing the singleton means the wait below can only end on the user that this call
        // produces.
        users.user = null;
        FireUtil.createUser(app, gameUid, "7", "Ann");
        Await.until("the user", () -> users.user != null);
        String uid = users.user.getUid();
        assertEquals("Ann " + gameUid, users.user.getNickName() + " " + users.user.getGameUid());
        // The first entry caches the server's uid under this key, and the second entry's cached
        // branch depends on it.
        assertEquals(uid, prefs.getString("timeline_" + gameUid, null));
        assertEquals(1, registrations(gameUid).size());
        // the liked set follows the account's likes
        String liked = Fixture.topic(Fixture.register("author"), "liked " + gameUid);
        // The like is created directly through the HTTP route on another author's topic.
        // UserManager's liked list must pick it up without the app making the call itself.
        Fixture.call("like/create", "createUid", uid, "topicId", liked);
        Await.until("the liked topic", () -> users.topiclikelist.contains(liked));

        // the second entry takes the cached branch: user and liked topics are loaded, nothing registered
        users.user = null;
        users.topiclikelist.clear();
        FireUtil.createUser(app, gameUid, "7", "Ann");
        Await.until("the user and likes again", () -> users.user != null && users.topiclikelist.contains(liked));
        assertEquals(uid, users.user.getUid());
        // Waiting for the user alone could pass before a late register request arrives, so the
        // test idles briefly before it counts again.
        Await.idleFor(300);
        assertEquals(1, registrations(gameUid).size());
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withoutGameUidOrServerIdNothingIsSentAndTheForumCloses() {
        String gameUid = "g" + System.nanoTime();
        // Earlier tests may already have logged requests with an empty gameUid, so the empty case
        // is checked as a change in count and not as an absolute number.
        int registered = registrations("").size();
        users.user = null;
        FireUtil.createUser(app, "", "7", "Ann");
        FireUtil.createUser(app, gameUid, "", "Ann");
        // A negative outcome has nothing to wait on, so a fixed idle period gives any request time
        // to be logged before the counts are compared.
        Await.idleFor(1000);
        assertEquals(registered, registrations("").size());
        assertEquals(0, registrations(gameUid).size());
        assertNull(users.user);
        // finishing in onCreate: Android starts and shows it no further
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
    }

    @Test
    public void newerRulesOpenThePolicyWhichStoresTheConfirmedVersion() throws Exception {
        // A fresh account with no confirmed version in prefs makes the gate ask.
        MainActivity main = openWithRules(false);
        String uid = users.user.getUid();
        Intent asked = policyAsked(main);
        // The policy intent carries the version the config server currently holds.
        assertEquals(ruleVersion(), asked.getIntExtra("version", -1));

        PrivatePolicyActivity policy = Robolectric.buildActivity(PrivatePolicyActivity.class, asked).setup().get();
        Button confirm = policy.findViewById(R.id.confirm_btn);
        // The confirm button stays disabled until the checkbox is ticked.
        assertFalse(confirm.isEnabled());
        policy.findViewById(R.id.checkbox).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(policy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());
        // Confirming stores the version both locally and at regulation/<uid>/version in the open
        // database. The remote write arrives later, so it is polled for.
        assertEquals(ruleVersion(), prefs.getInt("timeline_rule" + uid, -1));
        Await.until("the open database", () -> open("regulation/" + uid + "/version") != null);
        assertEquals(ruleVersion(), ((Number) open("regulation/" + uid + "/version")).intValue());
        // Handing RESULT_OK back to MainActivity keeps it open, unlike the RESULT_CANCELED case in
        // the next test.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backWithTheBoxUntickedClosesTheForum() {
        MainActivity main = openWithRules(false);
        Intent asked = policyAsked(main);
        PrivatePolicyActivity policy = Robolectric.buildActivity(PrivatePolicyActivity.class, asked).setup().get();
        // Going back without ticking the box ends the policy screen with RESULT_CANCELED, and
        // MainActivity finishes when it receives that result.
        policy.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(policy).getResultCode());
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aConfirmedVersionIsNotAskedAgain() {
        MainActivity main = openWithRules(true);
        // once this later listener on the same node has its answer, MainActivity's has had it too
        AtomicReference<Integer> read = new AtomicReference<>();
        // OnFailed does nothing, so a failed read leaves read null and the wait below never
        // succeeds.
        FirebaseManager.getInstance(app).getRuleVersion(new IDataChange<Integer>() {
            @Override
            public void OnSuccess(Integer v) {
                read.set(v);
            }

            @Override
            public void OnFailed() {
            }
        });
        Await.until("the rule version", () -> read.get() != null);
        // The short idle lets any start request issued in response to the version be recorded
        // before the intents are drained.
        Await.idleFor(200);
        // Every started intent is drained. Others, such as the permission request, may be present;
        // only the policy screen must not be among them.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), isPolicy(started));
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void showHostsTheNamedFragmentWithItsArguments() {
        // The unique text makes the topic easy to find, and the latest-sort list has to show it.
        String mine = Fixture.topic(Fixture.signIn(Fixture.register("Host")).getUid(), "hosted " + System.nanoTime());
        Bundle args = new Bundle();
        args.putString(TimelineFragment.KEY_SORT, TimelineFragment.SORT_TYPE_LATEST);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // show only starts an intent from the caller. The test rebuilds BaseFragmentActivity from
        // that intent, because Robolectric does not launch it.
        BaseFragmentActivity.show(caller, TimelineFragment.class.getName(), args);
        Intent started = shadowOf(caller).getNextStartedActivity();
        TimelineFragment fragment = (TimelineFragment) Robolectric.buildActivity(BaseFragmentActivity.class, started)
                .setup().get().getFragment();
        assertTrue(fragment.isAdded());
        assertEquals(TimelineFragment.SORT_TYPE_LATEST, fragment.getArguments().getString(TimelineFragment.KEY_SORT));
        // the sort argument reached the list: it shows the latest topics
        Await.until("the latest topics", () -> ids(fragment.mAdapter.getDatas()).contains(mine));
    }

    @Test
    public void headAndBackgroundVersionsAreWrittenToTheOpenDatabase() throws Exception {
        // Signing in first matters because the written records are checked to carry this uid as
        // createUid.
        String uid = Fixture.signIn(Fixture.register("Pictures")).getUid();
        // This timestamp is the lower bound for lastUpdateTime in both records.
        long before = System.currentTimeMillis();
        FirebaseManager.getInstance(app).updateUserHead(3);
        FirebaseManager.getInstance(app).updateUserBg(4);
        // Each record's key is the MD5 of uid followed by the version. For uid "u1" and version 3,
        // the string hashed is "u13".
        assertWritten("userhead/" + md5(uid + 3), uid, "headPicVer", 3, before);
        assertWritten("background/" + md5(uid + 4), uid, "backgroundPicVer", 4, before);
    }

    @Test
    public void httpUtilRegistersItsSampleUser() throws Exception {
        // The sample account's game uid is fixed, so it may have been registered before. The test
        // therefore waits for the count to grow rather than to reach one.
        int before = registrations("11100022").size();
        new HttpUtil().createuser();
        Await.until("the registration", () -> registrations("11100022").size() > before);
        List<JSONObject> sent = registrations("11100022");
        // The newest logged request is the one this call made.
        assertEquals(200, sent.get(sent.size() - 1).getInt("status"));
        // the same game account answers the same uid
        String uid = Fixture.call("user/register", "serverId", "222222", "gameUid", "11100022").getString("uid");
        // The stored profile is read from the community database under the uid just answered, and
        // three fields are compared in a single string.
        JSONObject user = (JSONObject) Fixture.db("coreData/user/" + uid);
        assertEquals("www china 6", user.getString("nickName") + " " + user.getString("nation") + " "
                + user.getLong("backgroundPicVer"));
    }

    /** Signs a new user in (rule version confirmed already or not) and opens the forum with the gate on. */
    private MainActivity openWithRules(boolean confirmed) {
        // A new account guarantees that no earlier confirmed version exists for this uid in prefs.
        String uid = Fixture.signIn(Fixture.register("Rules")).getUid();
        if (confirmed) {
            // commit writes synchronously, so the value is in place before MainActivity is created
            // below.
            prefs.edit().putInt("timeline_rule" + uid, ruleVersion()).commit();
        }
        SwitchUtils.forumRegulation = true;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertWritten(String path, String uid, String field, long version, long after) throws Exception {
        // The write reaches the database asynchronously, so the path is polled until it is
        // non-null.
        Await.until(path, () -> open(path) != null);
        JSONObject written = (JSONObject) open(path);
        assertEquals(uid, written.getString("createUid"));
        assertEquals(version, written.getLong(field));
        assertTrue(written.getLong("lastUpdateTime") >= after);
    }

    private static int ruleVersion() {
        // The version is fetched live on each call, so assertions compare against what the config
        // server holds now.
        return ((Number) get(System.getProperty("timeline.config.url") + "/regulation/version.json")).intValue();
    }

    /** Waits for MainActivity to open the policy screen (its permission request aside); answers the intent. */
    private static Intent policyAsked(MainActivity main) {
        AtomicReference<Intent> asked = new AtomicReference<>();
        Await.until("the policy screen", () -> {
            // Each poll takes the next started intent and drops any that is not the policy screen,
            // such as a permission request.
            asked.set(shadowOf(main).getNextStartedActivity());
            return asked.get() != null && isPolicy(asked.get());
        });
        return asked.get();
    }

    private static boolean isPolicy(Intent intent) {
        // An intent without a component never counts as the policy screen.
        return intent.getComponent() != null
                && PrivatePolicyActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The register requests the stub logged for a game uid. */
    private static List<JSONObject> registrations(String gameUid) {
        JSONArray all = Rows.logged("user/register");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject body = all.optJSONObject(i).optJSONObject("body");
            // Because of the null default, an entry without a gameUid never matches, so
            // registrations("") counts only requests that sent gameUid as an empty string.
            if (body != null && gameUid.equals(body.optString("gameUid", null))) {
                found.add(all.optJSONObject(i));
            }
        }
        return found;
    }

    static List<String> ids(List<TimelineItem> items) {
        // A null list maps to an empty one, so contains checks inside waits simply fail until data
        // arrives.
        return items == null ? new ArrayList<>() : items.stream().map(TimelineItem::getId).collect(Collectors.toList());
    }

    /** The JSON value at a path of the open database, or null. */
    static Object open(String path) {
        // For example, path "regulation/u1/version" is fetched from the timeline.open.url base as
        // "/regulation/u1/version.json".
        return get(System.getProperty("timeline.open.url") + "/" + path + ".json");
    }

    private static Object get(String url) {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter reads the whole body as one token. A body of "null" means the node
            // is absent, and it maps to Java null.
            String text = in.useDelimiter("\\A").next().trim();
            return "null".equals(text) ? null : new JSONTokener(text).nextValue();
        } catch (Exception e) {
            // Any read or parse failure fails the calling test.
            throw new AssertionError(e);
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // A signum of 1 keeps the number non-negative. %032x pads it back to 32 hex digits when
        // the digest starts with zero bytes.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
