/*
 * Runs the forum's start the way the game does, configured by system properties, and prints the
 * first screen instead of asserting anything. It copies the switches into SwitchUtils, links the
 * account through FireUtil.createUser, and waits for UserManager to hold a user. It then builds
 * MainActivity, idles while the lists load, and prints each tab's title followed by its topics.
 */
package com.dalrolio.timeline;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.FireUtil;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.fragment.MainFragment;
import com.dalrolio.timeline.view.fragment.TimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forum's start as the game does it, with Robolectric as the Android host: links the game
 * account, opens MainActivity and prints what its first screen shows. Not a test; run by name:
 * mvn -q test -Dtest=ForumStart -DgameUid=1001 -DserverId=7 -DnickName=Ann
 * (switches: -Dforum.log, -Dforum.needReview, -Dforum.regulation, -Dforum.cropDisable,
 * -Dforum.translateDisable).
 */
@RunWith(RobolectricTestRunner.class)
public class ForumStart {

    @Test
    public void start() {
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case. Any
        // switch left unset is therefore forced to false.
        SwitchUtils.forumLog = Boolean.getBoolean("forum.log");
        SwitchUtils.forumNeedReview = Boolean.getBoolean("forum.needReview");
        SwitchUtils.forumRegulation = Boolean.getBoolean("forum.regulation");
        SwitchUtils.sTimeLineCropDisable = Boolean.getBoolean("forum.cropDisable");
        SwitchUtils.sTimeLineTranslateDisable = Boolean.getBoolean("forum.translateDisable");
        FireUtil.createUser(RuntimeEnvironment.getApplication(), System.getProperty("gameUid", ""),
                System.getProperty("serverId", ""), System.getProperty("nickName", ""));
        // With an empty gameUid or serverId no user is created, as EntryTest checks, so this wait
        // cannot end with a user.
        Await.until("the user", () -> UserManager.getInstance().user != null);
        System.out.println("user " + UserManager.getInstance().user.getUid() + " "
                + UserManager.getInstance().user.getNickName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Whatever has loaded after this fixed idle is what gets printed; later data is not shown.
        Await.idleFor(3000);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = main.getView().findViewById(R.id.tablayout);
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            TimelineFragment timeline = (TimelineFragment) fragment;
            // The child fragment's position is used as its tab index, which assumes child
            // fragments are in tab order.
            int index = main.getChildFragmentManager().getFragments().indexOf(fragment);
            System.out.println("tab " + tabs.getTabAt(index).getText() + ":");
            // A list that has not loaded yet prints only its tab title.
            if (timeline.mAdapter.getDatas() == null) {
                continue;
            }
            for (TimelineItem item : timeline.mAdapter.getDatas()) {
                System.out.println("  " + item.getText() + " (comments " + item.getCommentCount()
                        + ", likes " + item.getLikeCount() + ")");
            }
        }
        if (activity.isFinishing()) {
            System.out.println("the forum closed");
        }
    }
}
