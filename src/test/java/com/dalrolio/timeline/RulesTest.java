/*
 * Checks rules that other screens rely on: User.getAgeStr around a birthday, TimeUtil's relative
 * and dated time texts, and how HttpController reports failures to a TimelineCallback. Ages are
 * tested by shifting a birthday thirty years back by a few months or days. The error test first
 * calls the stub server with an unknown target, then points the microblog URL property at a port
 * with nothing listening. The visit helper collects the callbacks in order and waits for onFinish.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.VisitItem;
import com.dalrolio.timeline.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Rules the profile, list and timeline screens rest on: ages, times, and the microblog error path. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void ageCountsAYearOnlyFromTheBirthdayOn() {
        // Worked cases: a birthday today counts 30, and so does one yesterday. One tomorrow or
        // next month still counts 29, while one last month counts 30.
        assertEquals("30", age(0, 0));
        assertEquals("30", age(0, -1));
        assertEquals("29", age(0, 1));
        assertEquals("29", age(1, 0));
        assertEquals("30", age(-1, 0));
    }

    @Test
    public void timeTextIsRelativeWithinADayThenADate() {
        long now = System.currentTimeMillis();
        // 30 seconds ago shows "Just now", and so does a time an hour ahead.
        assertEquals("Just now", TimeUtil.getTimeFormatText(now - 30 * TimeUtil.SECOND));
        assertEquals("Just now", TimeUtil.getTimeFormatText(now + TimeUtil.HOUR));
        // 5 minutes 10 seconds ago shows "5 min ago"; the partial minute is dropped.
        assertEquals("5 min ago", TimeUtil.getTimeFormatText(now - 5 * TimeUtil.MINUTE - 10 * TimeUtil.SECOND));
        // 3 hours 1 minute ago shows "3 hours ago".
        assertEquals("3 hours ago", TimeUtil.getTimeFormatText(now - 3 * TimeUtil.HOUR - TimeUtil.MINUTE));
        // Two days ago and anything older fall back to the date text getTimeFormatChat gives.
        for (long ago : new long[]{2 * TimeUtil.DAY, 40 * TimeUtil.DAY, 400 * TimeUtil.DAY}) {
            assertEquals(TimeUtil.getTimeFormatChat(now - ago), TimeUtil.getTimeFormatText(now - ago));
        }
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the formatted time is exactly 03:04 in
        // the local zone.
        cal.clear();
        cal.set(2020, Calendar.JANUARY, 2, 3, 4);
        assertEquals("2020-01-02 03:04", TimeUtil.getTimeFormatChat(cal.getTimeInMillis()));
        // Zero and negative times both show "--".
        assertEquals("--", TimeUtil.getTimeFormatChat(0));
        assertEquals("--", TimeUtil.getTimeFormatChat(-5));
    }

    @Test
    public void microblogErrorsReachOnFailedWithTheStatusThenOnFinish() {
        // The app id is set before any call is made.
        HttpController.getInstance().setAppId(Fixture.APP_ID);
        VisitItem visit = new VisitItem();
        visit.setFromUid(Fixture.register("Caller"));
        // A unique target that no one registered, which the stub answers with 404 and a message
        // containing "unknown user".
        visit.setTargetUid("nobody-" + System.nanoTime());
        List<String> calls = visit(visit);
        // "failed 404" is exactly the first ten characters of the failure entry.
        assertEquals("failed 404", calls.get(0).substring(0, 10));
        assertTrue(calls.get(0), calls.get(0).contains("unknown user"));
        assertEquals("finish", calls.get(1));

        String base = System.getProperty("timeline.microblog.url");
        // Nothing answers on port 1, so the failure comes with code -1. The property is restored
        // in finally, so later tests reach the stub again.
        System.setProperty("timeline.microblog.url", "http://localhost:1/microblog");
        try {
            calls = visit(visit);
        } finally {
            System.setProperty("timeline.microblog.url", base);
        }
        assertTrue(calls.get(0), calls.get(0).startsWith("failed -1 "));
        assertEquals("finish", calls.get(1));
    }

    /** Sends the visit; answers the callbacks in the order they came. */
    private static List<String> visit(VisitItem visit) {
        final List<String> calls = new ArrayList<>();
        HttpController.getInstance().visit(visit, new TimelineCallback() {
            @Override
            public void onSuccess(String body) {
                calls.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                calls.add("failed " + code + " " + msg);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        // Waits for onFinish, after which exactly two callbacks must have come: one result, then
        // finish.
        Await.until("the answer", () -> calls.contains("finish"));
        assertEquals(2, calls.size());
        return calls;
    }

    /** The age of someone born 30 years ago, shifted by months and days from today. */
    private static String age(int months, int days) {
        Calendar birthday = Calendar.getInstance();
        // Starts thirty years back from today, then shifts by the given months and days. A
        // positive shift moves the birthday later and can make the age 29.
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.MONTH, months);
        birthday.add(Calendar.DAY_OF_MONTH, days);
        User user = new User();
        user.setBirthday(birthday.getTimeInMillis());
        return user.getAgeStr();
    }
}
