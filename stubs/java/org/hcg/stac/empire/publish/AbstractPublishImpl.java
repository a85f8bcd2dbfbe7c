package org.hcg.stac.empire.publish;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host game's publish-channel base class (the game is not rebuilt): it holds the
 * tracker tokens and the Parse notify token, and records each call that reaches it.
 */
public abstract class AbstractPublishImpl {
    /** Each call that reached this base, as [method, args...]. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    /** Adjust event tokens, set by the channel's initlize. */
    public static class AdjustEventConfig {
        public static String two_days_login, purchase, reach_level_4, reach_level_5, reach_level_6,
                reach_level_8, login, first_pay, tutorial_over;
    }

    /** The Parse installation id the game registers for notifications. */
    public String parseNotifyToken;

    public void initlize() { record("initlize"); }
    public void triggerEventLoginComplete(String userId, String userName, String userLevel, String cokfbad) {
        record("triggerEventLoginComplete", userId, userName, userLevel, cokfbad);
    }
    public void triggerEventCompletedRegistration() { record("triggerEventCompletedRegistration"); }
    public void triggerEventAchievedLevel(int level) { record("triggerEventAchievedLevel", level); }
    public void triggerEventPromotion(String logType, String promoCode) { record("triggerEventPromotion", logType, promoCode); }
    public void triggerEventPromotionForAdwords(String logValue, boolean isRepeat) {
        record("triggerEventPromotionForAdwords", logValue, isRepeat);
    }
    public void triggerEventPurchase(String cost, String itemId, String orderId, String userId) {
        record("triggerEventPurchase", cost, itemId, orderId, userId);
    }
    public void triggerEventGuide(String strIndex) { record("triggerEventGuide", strIndex); }
    public void parseInit() { record("parseInit"); }
    public void parseTrackAppOpened() { record("parseTrackAppOpened"); }
    public void openNaverCafe() { record("openNaverCafe"); }

    private static void record(Object... call) {
        calls.add(Arrays.asList(call));
        Log.i("AbstractPublishImpl", Arrays.toString(call));
    }
}
