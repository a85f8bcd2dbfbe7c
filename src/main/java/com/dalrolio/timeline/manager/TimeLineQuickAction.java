package com.dalrolio.timeline.manager;

import android.content.Context;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.utils.TimeLineLanguageKeys;

import net.londatiga.android.QuickAction;

/**
 * The copy / translate popup shown over a post's or comment's text.
 */
public class TimeLineQuickAction {
    private static final int ACTION_COPY = 0;
    private static final int ACTION_TRANSLATE = 1;
    /**
     * Language key of the translate label (next to KEYS_TOPIC_COPY).
     */
    private static final String KEY_TRANSLATE = "112140";

    /**
     * Tells which actions the popup offers.
     */
    public interface ActionItem {
        boolean copyEnable();

        boolean translateEnable();
    }

    public static class Factory {
        /**
         * A popup with copy (action id 0) and translate (action id 1), each only when enabled.
         */
        public static QuickAction create(Context context, ActionItem actionItem) {
            QuickAction quickAction = new QuickAction(context);
            if (actionItem.copyEnable()) {
                quickAction.addActionItem(ACTION_COPY, LanguageManager.getLangByKey(TimeLineLanguageKeys.KEYS_TOPIC_COPY));
            }
            if (actionItem.translateEnable()) {
                quickAction.addActionItem(ACTION_TRANSLATE, LanguageManager.getLangByKey(KEY_TRANSLATE));
            }
            return quickAction;
        }
    }
}
