/*
 * Checks what GlobalPublishImpl records when called, by reading static call lists kept on
 * AbstractPublishImpl, EmpireActivity, Track, NanigansEventManager, AdWordsConversionReporter,
 * Native, Glink and IF.Payment. Those lists outlive each test, so setUp clears them all, builds an
 * IF through Robolectric and runs initlize, which makes the initlize record entry 0 of
 * AbstractPublishImpl.calls in every test. Each later publish call adds its own entry there, which
 * is why tests assert sizes as one plus the calls they make. The Parse test also reads the stub
 * server's request log over HTTP.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dalrolio.timeline.Screens;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mellaren.of.kings.EmpireActivity;
import com.nanigans.android.sdk.NanigansEventManager;
import com.naver.glink.android.sdk.Glink;
import com.parse.Parse;
import com.parse.ParseInstallation;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;
import org.hcg.stac.empire.publish.AbstractPublishImpl;
import org.hcg.stac.empire.publish.AbstractPublishImpl.AdjustEventConfig;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tests of GlobalPublishImpl as the game calls it, then the rules its calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPublishImplTest {
    @Rule
    public final Screens screens = new Screens();

    private IF game;
    private GlobalPublishImpl publish;

    @Before
    public void setUp() {
        // Entries left by earlier tests would shift every index asserted below.
        for (List<?> calls : Arrays.asList(AbstractPublishImpl.calls, EmpireActivity.events, Track.calls,
                NanigansEventManager.calls, AdWordsConversionReporter.calls, Native.calls, Glink.calls, IF.Payment.calls)) {
            calls.clear();
        }
        game = Robolectric.buildActivity(IF.class).setup().get();
        publish = new GlobalPublishImpl();
        publish.initlize();
    }

    @Test
    public void initlizeSetsTokensAndChannel() {
        assertEquals(Arrays.asList("initlize"), AbstractPublishImpl.calls.get(0));
        assertEquals("wdvijg", AdjustEventConfig.purchase);
        assertEquals("1zlgx4", AdjustEventConfig.login);
        assertEquals("8q7zqt", AdjustEventConfig.tutorial_over);
        assertEquals("market_global", publish.getPublishChannel());
    }

    @Test
    public void eventsReachTheirTrackers() {
        // These calls are recorded in AbstractPublishImpl.calls in call order: 1 login, 2
        // registration, 3 the level and 4 the promotion.
        publish.triggerEventLoginComplete("42", "Ann", "5", "fb");
        publish.triggerEventCompletedRegistration();
        publish.triggerEventAchievedLevel(3);
        publish.triggerEventPromotion("google", "CODE");
        publish.triggerEventPromotionForAdwords("promo_label", true);
        publish.triggerEventGuide("3401101");
        assertEquals(Arrays.asList("triggerEventLoginComplete", "42", "Ann", "5", "fb"), AbstractPublishImpl.calls.get(1));
        assertEquals(Arrays.asList("triggerEventCompletedRegistration"), AbstractPublishImpl.calls.get(2));
        assertEquals(Arrays.asList("triggerEventPromotion", "google", "CODE"), AbstractPublishImpl.calls.get(4));
        // Only the login and the guide step reach EmpireActivity.events, with the guide code
        // mapped to its step name.
        assertEquals(Arrays.asList("login_complete", "guide_Deliver_Letters_Start"), EmpireActivity.events);
        // Of these calls, only the level 3 call reaches Track, as a single event.
        assertEquals(Arrays.asList(Arrays.asList("event", 47736)), Track.calls);
        assertEquals(Arrays.asList(Arrays.asList("YOUR_ADWORDS_CONVERSION_ID", "promo_label", "0.00", true)),
                AdWordsConversionReporter.calls);
    }

    @Test
    public void purchaseSendsTheParsedCost() {
        publish.triggerEventPurchase("4.99", "gold", "order1", "uid1");
        assertEquals(Arrays.asList(Arrays.asList("payment", "gold", 4.99f, "USD", 1)), Track.calls);
        List<Object> nanigans = NanigansEventManager.calls.get(0);
        // Nanigans gets the cost times 100, that is 499 for 4.99, compared with a 0.01 margin
        // because it is a float; the next two entries hold the cost string and a quantity of 1.0.
        assertEquals(499f, (Float) nanigans.get(1), 0.01f);
        assertEquals(Arrays.asList("4.99", 1d), nanigans.subList(2, 4));
        assertEquals(Arrays.asList("YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_PURCHASE_LABEL", "4.99", true),
                AdWordsConversionReporter.calls.get(0));
        // Entries 2 and 3 of the Native call hold the event name and the cost string.
        assertEquals(Arrays.asList("google_purchase", "4.99"), Native.calls.get(0).subList(2, 4));
    }

    @Test
    public void purchaseHistoryIsAskedOnTheUiThread() {
        publish.queryHistoryPurchase();
        // The recorded flag must be true and the order list empty.
        assertEquals(Arrays.asList(Arrays.asList("queryPurchaseOrder", true, Collections.emptyList())), IF.Payment.calls);
    }

    @Test
    public void parseInstallationAndAppOpenedReachTheServer() throws Exception {
        // A device grants the manifest's normal permissions at install; under Robolectric the test does.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Parse.initialize(new Parse.Configuration.Builder(game).applicationId("publish").clientKey("publish")
                .server(System.getProperty("parse.server.url")).build());
        // A split with limit -1 keeps trailing empty strings, so the length is the count of
        // AppOpened plus one; this baseline lets earlier requests be ignored.
        int opened = parseLog().split("AppOpened", -1).length;
        publish.parseInit();
        publish.parseTrackAppOpened();
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // parseInit stores the current installation's id as parseNotifyToken.
        assertEquals(id, publish.parseNotifyToken);
        String parse = parseLog();
        // Polls up to 80 times at 250 ms, about 20 seconds, until the log holds the installation
        // id and a new AppOpened request.
        for (int i = 0; i < 80 && !(parse.contains(id) && parse.split("AppOpened", -1).length > opened); i++) {
            Thread.sleep(250);
            parse = parseLog();
        }
        // The log is the failure message, so a timeout shows what the server received.
        assertTrue(parse, parse.contains(id) && parse.split("AppOpened", -1).length > opened);
    }

    /** What the stub server's Parse routes received. */
    private static String parseLog() throws Exception {
        try (InputStream log = new URL(System.getProperty("stub.http.url") + "/log").openStream()) {
            // Returns the log's parse member as JSON text.
            return new JSONObject(new String(log.readAllBytes(), "UTF-8")).get("parse").toString();
        }
    }

    @Test
    public void cafeOpensAndScreenshotsGoThroughTheGlThread() throws Exception {
        publish.openNaverCafe();
        // The first Glink call is init with the client id, the secret and the cafe number; entry 1
        // registers the screenshot listener, so startHome is entry 2.
        assertEquals(Arrays.asList("init", "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", 27612483), Glink.calls.get(0));
        assertEquals(Arrays.asList("startHome"), Glink.calls.get(2));
        // Firing the screenshot listener queues nativePostScreenShotMsg on the GL thread.
        Glink.screenshotListener.onScreenshotClick();
        CountDownLatch glDone = new CountDownLatch(1);
        // Tasks on the GL thread run in order, so once this countdown runs, the screenshot message
        // has already run; the recorded thread name shows where it ran.
        game.runOnGLThread(glDone::countDown);
        glDone.await();
        assertEquals(Arrays.asList(Arrays.asList("nativePostScreenShotMsg", "GLThread")), Native.calls);
        File shot = new File(game.getCacheDir(), "shot.png");
        assertTrue(shot.createNewFile());
        publish.onScreenShot(shot.getPath());
        // An existing file goes to startImageWrite as its file URI, after -1 and two empty
        // strings.
        assertEquals(Arrays.asList("startImageWrite", -1, "", "", shot.toURI().toString()), Glink.calls.get(3));
        assertTrue(Glink.calls.get(3).get(4).toString().startsWith("file:/"));
    }

    @Test
    public void snsLoginAndLogoutAreLogged() {
        publish.loginSNS("facebook");
        publish.logoutSNS("facebook");
        List<String> logged = new ArrayList<>();
        // Collects the messages logged under the COK tag through Robolectric's ShadowLog.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COK")) logged.add(item.msg);
        assertTrue(logged.containsAll(Arrays.asList("loginPlatform facebook", "logoutPlatform facebook")));
    }

    @Test
    public void onlyLevels3And6SendPartytrackEvents() {
        // Of levels 2, 4, 5, 6 and 8, only 6 reaches Track, and with a different event number than
        // level 3's.
        for (int level : new int[] {2, 4, 5, 6, 8}) publish.triggerEventAchievedLevel(level);
        assertEquals(Arrays.asList(Arrays.asList("event", 47735)), Track.calls);
        // The size of 6 is the initlize record plus the five level calls, each recorded whether or
        // not it reaches Track.
        assertEquals(6, AbstractPublishImpl.calls.size());
    }

    @Test
    public void onlyMappedGuideStepsReachAnalytics() {
        // Only 3408502 maps to a step name; 3401103 and the empty string reach no analytics event
        // but are still recorded, giving 1 + 3 = 4.
        publish.triggerEventGuide("3408502");
        publish.triggerEventGuide("3401103");
        publish.triggerEventGuide("");
        assertEquals(Arrays.asList("guide_Click_BackSeeDEgg_End"), EmpireActivity.events);
        assertEquals(4, AbstractPublishImpl.calls.size());
    }

    @Test
    public void badCostThrowsBeforeAnyTracker() {
        for (String cost : new String[] {"abc", null}) {
            try {
                // "abc" throws NumberFormatException and null throws NullPointerException.
                publish.triggerEventPurchase(cost, "gold", "order1", "uid1");
                fail("no exception for " + cost);
            } catch (NumberFormatException | NullPointerException expected) {
                // the cost is parsed before any tracker is called
            }
        }
        // The size of 3 is initlize plus both failed calls, so each call is recorded before its
        // cost is parsed.
        assertEquals(3, AbstractPublishImpl.calls.size());
        assertTrue(Track.calls.isEmpty() && NanigansEventManager.calls.isEmpty() && AdWordsConversionReporter.calls.isEmpty()
                && Native.calls.isEmpty());
    }

    @Test
    public void cafeInitialisesOnceAndScreenshotsNeedInitAndAFile() throws Exception {
        File shot = new File(game.getCacheDir(), "shot.png");
        assertTrue(shot.createNewFile());
        // Before openNaverCafe, a screenshot is ignored even when the file exists.
        publish.onScreenShot(shot.getPath());
        assertTrue(Glink.calls.isEmpty());
        publish.openNaverCafe();
        // A second open initialises nothing again: init and the listener appear once, and
        // startHome appears twice.
        publish.openNaverCafe();
        List<Object> methods = new ArrayList<>();
        for (List<Object> call : Glink.calls) methods.add(call.get(0));
        assertEquals(Arrays.asList("init", "setOnWidgetScreenshotClickListener", "startHome", "startHome"), methods);
        // A missing file and an empty path add no Glink call, so the count stays at 4.
        publish.onScreenShot(new File(game.getCacheDir(), "missing.png").getPath());
        publish.onScreenShot("");
        assertEquals(4, Glink.calls.size());
    }
}
