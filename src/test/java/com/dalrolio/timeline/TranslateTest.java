/*
 * Exercises TranslateManager, a shared singleton that answers a text and target language with a
 * Translate.Result through listeners, against the stub server that logs each translate request.
 * Texts carry a System.nanoTime suffix so that requests(text) counts only one test's requests,
 * even though the manager's cache and the server log outlive each test. Listeners append to one
 * answers list per test, so each wait is on the list's size and later answers are read by index.
 * The last tests call TranslateUtils and Translate.Entry directly, with no server.
 */
package com.dalrolio.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrolio.timeline.manager.Translate;
import com.dalrolio.timeline.manager.TranslateManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.TranslateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The translation service and the translate rules: entry equality, same language, who may translate. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Test
    public void oneRequestPerEntryResultCachedSameLanguageWithoutRequest() {
        // The unique suffix keeps this text out of the manager's cache and out of other tests'
        // request counts.
        String text = "hello friend " + System.nanoTime();
        List<Object> answers = new ArrayList<>();
        TranslateManager manager = TranslateManager.getInstance();
        manager.translate(text, "fr", listener(answers));
        manager.translate(text, "fr", listener(answers));
        // The third caller names "en" as source, yet it joins the same request, since entry
        // equality ignores the source; requests(text) == 1 confirms one request served all three.
        manager.translate(text, "en", "fr", listener(answers));
        Await.until("three answers", () -> answers.size() == 3);
        for (Object answer : answers) {
            Translate.Result result = (Translate.Result) answer;
            // "hello friend " is 13 characters, so substring(13) is just the nanoTime digits,
            // which come back untranslated after "bonjour ami ".
            assertEquals("bonjour ami " + text.substring(13), result.getMessage());
            assertEquals("en", result.getOriginalLang());
        }
        assertEquals(1, requests(text));

        // This fourth ask comes after the answers arrived, so the cache serves it and the request
        // count stays at 1.
        manager.translate(text, "fr", listener(answers));
        Await.until("the cached answer", () -> answers.size() == 4);
        assertEquals(1, requests(text));
        assertEquals(((Translate.Result) answers.get(0)).getMessage(), manager.getTranslate(text, "fr").getMessage());

        String same = "hola amigo " + System.nanoTime();
        // Source "ES" and target "es" differ only in case, so the text comes back unchanged and no
        // request is sent.
        manager.translate(same, "es", "ES", listener(answers));
        Await.until("the same-language answer", () -> answers.size() == 5);
        assertEquals(same, ((Translate.Result) answers.get(4)).getMessage());
        assertEquals(0, requests(same));

        // The game's table code for Chinese is a target too.
        manager.translate(text, "zh_CN", listener(answers));
        Await.until("the Chinese answer", () -> answers.size() == 6);
        // substring(12) starts at the space, so the expected suffix is the space plus the digits,
        // directly after the translated words.
        assertEquals("你好朋友" + text.substring(12), ((Translate.Result) answers.get(5)).getMessage());
    }

    @Test
    public void errorsReachEveryCallerAndAreNotCached() {
        String text = "good night " + System.nanoTime();
        List<Object> answers = new ArrayList<>();
        // Holding the pending lock keeps the first request's error from ending it before the
        // second caller has joined it.
        synchronized (ReflectionHelpers.<Object>getField(TranslateManager.getInstance(), "mPendingLock")) {
            // Both callers ask for target "xx"; each must receive onTranslateError, which the
            // listener records as the Entry rather than a Result.
            TranslateManager.getInstance().translate(text, "xx", listener(answers));
            TranslateManager.getInstance().translate(text, "xx", listener(answers));
        }
        Await.until("two errors", () -> answers.size() == 2);
        assertTrue(answers.get(0) instanceof Translate.Entry && answers.get(1) instanceof Translate.Entry);
        // A failed entry leaves no cached result, so the third ask below sends a second request.
        assertNull(TranslateManager.getInstance().getTranslate(text, "xx"));
        TranslateManager.getInstance().translate(text, "xx", listener(answers));
        Await.until("the retried error", () -> answers.size() == 3);
        assertEquals(2, requests(text));
    }

    @Test
    public void entryEqualityIgnoresTheSourceLanguage() {
        // Entries are equal when text and target match, whatever the source, and the two-argument
        // constructor hashes the same as the three-argument one.
        Translate.Entry entry = new Translate.Entry("hi", "en", "fr");
        assertEquals(entry, new Translate.Entry("hi", "de", "fr"));
        assertEquals(entry.hashCode(), new Translate.Entry("hi", "fr").hashCode());
        assertNotEquals(entry, new Translate.Entry("hi", "en", "de"));
        assertNotEquals(entry, new Translate.Entry("hey", "en", "fr"));
    }

    @Test
    public void sameLanguageIgnoresCaseAndJoinsChineseAliasesOnly() {
        // Case is ignored; zh-Hans and zh_CN count as one language and zh-CHT and zh-TW as
        // another, while bare zh, empty strings and null never match.
        assertTrue(TranslateUtils.isSameLang("EN", "en"));
        assertTrue(TranslateUtils.isSameLang("zh-Hans", "zh_CN"));
        assertTrue(TranslateUtils.isSameLang("zh-CHT", "zh-TW"));
        assertFalse(TranslateUtils.isSameLang("zh-CN", "zh-TW"));
        assertFalse(TranslateUtils.isSameLang("zh", "zh-CN"));
        assertFalse(TranslateUtils.isSameLang("", ""));
        assertFalse(TranslateUtils.isSameLang("en", null));
    }

    @Test
    public void onlyOthersTextIsOfferedForTranslation() {
        User me = new User();
        me.setUid("me-" + System.nanoTime());
        User other = new User();
        other.setUid("other");
        // The signed-in user is a field on the shared UserManager singleton, so it is saved here
        // and put back in finally for later tests.
        User signedIn = UserManager.getInstance().user;
        UserManager.getInstance().user = me;
        try {
            TimelineItem topic = new TimelineItem();
            topic.setCreateUser(me);
            // Topics compare the creator User with the signed-in one; a topic with no creator is
            // still offered.
            assertFalse(TranslateUtils.isTranslateEnable(topic));
            topic.setCreateUser(other);
            assertTrue(TranslateUtils.isTranslateEnable(topic));
            topic.setCreateUser(null);
            assertTrue(TranslateUtils.isTranslateEnable(topic));
            CommentItem comment = new CommentItem();
            // Comments compare the creator uid instead; a null comment is never offered.
            comment.setCreateUid(me.getUid());
            assertFalse(TranslateUtils.isTranslateEnable(comment));
            comment.setCreateUid("other");
            assertTrue(TranslateUtils.isTranslateEnable(comment));
            assertFalse(TranslateUtils.isTranslateEnable((CommentItem) null));
            // With no one signed in, even a comment carrying me's uid is offered.
            UserManager.getInstance().user = null;
            comment.setCreateUid(me.getUid());
            assertTrue(TranslateUtils.isTranslateEnable(comment));
        } finally {
            UserManager.getInstance().user = signedIn;
        }
    }

    @Test
    public void aCallerWithoutListenerLeavesTheOthersTheirAnswer() {
        String text = "thanks friend " + System.nanoTime();
        List<Object> answers = new ArrayList<>();
        // The caller with a null listener starts the request; the second caller joins it and must
        // still get its answer.
        TranslateManager.getInstance().translate(text, "fr", null);
        TranslateManager.getInstance().translate(text, "fr", listener(answers));
        Await.until("the answer", () -> answers.size() == 1);
        // "thanks friend " is 14 characters, so substring(14) is the nanoTime digits.
        assertEquals("merci ami " + text.substring(14), ((Translate.Result) answers.get(0)).getMessage());
    }

    /** Records a result, or the entry of an error, in answers. */
    private static Translate.Listener listener(final List<Object> answers) {
        return new Translate.Listener() {
            @Override
            public void onTranslateComplete(Translate.Entry entry, Translate.Result result) {
                answers.add(result);
            }

            @Override
            public void onTranslateError(Translate.Entry entry) {
                answers.add(entry);
            }
        };
    }

    /** How many translate requests for text reached the stub server. */
    private static int requests(String text) {
        String base = System.getProperty("stub.http.url", "http://localhost:9100");
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body.
        try (Scanner in = new Scanner(new URL(base + "/log").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("translate");
            int n = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject body = all.getJSONObject(i).optJSONObject("body");
                // A logged request counts when its body's sc field equals text exactly; entries
                // without a body count zero.
                n += body != null && text.equals(body.optString("sc")) ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            // Any read or parse failure fails the calling test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
