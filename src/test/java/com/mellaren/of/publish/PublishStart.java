/*
 * Drives GlobalPublishImpl through the comma-separated calls in the publish.calls property, then
 * prints everything each recording class captured. The IF activity is built first so that
 * GameContext and the GL thread exist, Parse is initialised against parse.server.url, and initlize
 * runs before any call. Each name:argument pair is then dispatched in order. Before printing, the
 * test waits for queued GL-thread work to finish, and when a parse call was asked for it polls the
 * stub server's log for the background Parse requests.
 */
package com.mellaren.of.publish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mellaren.of.kings.EmpireActivity;
import com.nanigans.android.sdk.NanigansEventManager;
import com.naver.glink.android.sdk.Glink;
import com.parse.Parse;

import it.partytrack.sdk.Track;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;
import org.hcg.stac.empire.publish.AbstractPublishImpl;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Publish start: runs GlobalPublishImpl as the game does (game activity up, Parse initialised with the
 * stub server, initlize) with the calls named in -Dpublish.calls, then prints what each stand-in received.
 * Calls: login:uid, register, level:n, promotion:type, adwords:label, purchase:cost, guide:step, cafe,
 * screenshot:path (the widget's screenshot button, then the game's onScreenShot), query, parse, sns:platform.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishStart {
    @Test
    public void run() throws Exception {
        // setup() runs onCreate, which stores this activity as IF.getInstance(), the activity that
        // GameContext hands out.
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        // A device grants the manifest's normal permissions at install; under Robolectric the start does.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Parse.initialize(new Parse.Configuration.Builder(game).applicationId("publish").clientKey("publish")
                .server(System.getProperty("parse.server.url")).build());
        String calls = System.getProperty("publish.calls", "");
        // Counts the Parse requests already logged so that only this run's entries are printed;
        // contains is a substring test, and without a parse call no HTTP request is made.
        int parseBefore = calls.contains("parse") ? parseLog().length() : 0;
        GlobalPublishImpl publish = new GlobalPublishImpl();
        publish.initlize();
        for (String call : calls.split(",")) {
            // The limit of 2 keeps later colons in the argument, so "screenshot:/a:b" gives
            // "/a:b"; a call without a colon gets an empty argument. An empty property splits into
            // one empty name, which reaches default and prints "unknown call ".
            String[] c = call.trim().split(":", 2);
            String arg = c.length > 1 ? c[1] : "";
            switch (c[0]) {
                case "login": publish.triggerEventLoginComplete(arg, "player", "1", ""); break;
                case "register": publish.triggerEventCompletedRegistration(); break;
                // "level" without a number makes parseInt throw NumberFormatException, which fails
                // the test.
                case "level": publish.triggerEventAchievedLevel(Integer.parseInt(arg)); break;
                case "promotion": publish.triggerEventPromotion(arg, ""); break;
                case "adwords": publish.triggerEventPromotionForAdwords(arg, false); break;
                case "purchase": publish.triggerEventPurchase(arg, "gold_pack", "order_1", "uid_1"); break;
                case "guide": publish.triggerEventGuide(arg); break;
                case "cafe": publish.openNaverCafe(); break;
                case "screenshot":
                    // A tap on the widget button is simulated only if a listener was registered
                    // earlier, for example by initlize; the game's own onScreenShot runs
                    // afterwards either way.
                    if (Glink.screenshotListener != null) Glink.screenshotListener.onScreenshotClick();
                    publish.onScreenShot(arg);
                    break;
                case "query": publish.queryHistoryPurchase(); break;
                case "parse": publish.parseInit(); publish.parseTrackAppOpened(); break;
                case "sns": publish.loginSNS(arg); publish.logoutSNS(arg); break;
                default: System.out.println("unknown call " + call);
            }
        }
        // IF runs GL tasks one after another on a single thread, so the countdown runs only after
        // every task queued before it has finished; await has no timeout.
        CountDownLatch gl = new CountDownLatch(1);
        game.runOnGLThread(gl::countDown);
        gl.await();
        System.out.println("channel: " + publish.getPublishChannel() + ", adjust purchase token: "
                + AbstractPublishImpl.AdjustEventConfig.purchase + ", parse notify token: " + publish.parseNotifyToken);
        System.out.println("game base: " + AbstractPublishImpl.calls);
        System.out.println("firebase events: " + EmpireActivity.events);
        System.out.println("partytrack: " + Track.calls);
        System.out.println("nanigans: " + NanigansEventManager.calls);
        System.out.println("adwords: " + AdWordsConversionReporter.calls);
        System.out.println("native: " + Native.calls);
        System.out.println("glink: " + Glink.calls);
        System.out.println("billing: " + IF.Payment.calls);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COK")) System.out.println("log: " + item.msg);
        if (calls.contains("parse")) {
            // The installation save and the app-opened event go out in the background.
            JSONArray parse = parseLog();
            // Polls up to 40 times at 250 ms (about 10 s) until two new entries have arrived, then
            // prints whatever is there even if fewer came.
            for (int i = 0; i < 40 && parse.length() < parseBefore + 2; i++) {
                Thread.sleep(250);
                parse = parseLog();
            }
            for (int i = parseBefore; i < parse.length(); i++) System.out.println("stub server parse: " + parse.get(i));
        }
    }

    /** What the stub server's Parse routes received. */
    private static JSONArray parseLog() throws Exception {
        // The log endpoint answers with a JSON object whose "parse" array lists the requests the
        // Parse routes received.
        try (InputStream log = new URL(System.getProperty("stub.http.url") + "/log").openStream()) {
            return new JSONObject(new String(log.readAllBytes(), "UTF-8")).getJSONArray("parse");
        }
    }
}
