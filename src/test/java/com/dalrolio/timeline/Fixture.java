package com.dalrolio.timeline;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.IDataChange;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sets up what a test needs on the stub server (other users, their topics, follows) and reads the
 * community database back; the behaviour under test itself runs through the app's own code.
 */
public final class Fixture {
    public static final String APP_ID = "100086";
    private static final String HTTP = System.getProperty("stub.http.url", "http://localhost:9100");
    private static final String DB = System.getProperty("timeline.community.url", "http://localhost:9101");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Fixture() {
    }

    /** Posts {appId, key: value...} to a microblog route; answers the JSON reply. */
    public static JSONObject call(String route, Object... keyValues) {
        try {
            JSONObject body = new JSONObject().put("appId", APP_ID);
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
            Request request = new Request.Builder().url(HTTP + "/microblog/" + route)
                    .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    throw new AssertionError(route + " answered " + response.code() + " " + text);
                }
                return new JSONObject(text);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new game account; answers its forum uid. */
    public static String register(String nickName) {
        return call("user/register", "serverId", "1", "gameUid", "g" + System.nanoTime(),
                "nickName", nickName).optString("uid");
    }

    /** Posts a text topic by uid; answers its id. */
    public static String topic(String uid, String text) {
        return call("topic/create", "createUid", uid, "text", text, "topicType", 1,
                "createTime", System.currentTimeMillis()).optString("id");
    }

    /** The JSON value stored at path in the community database, or null. */
    public static Object db(String path) {
        Request request = new Request.Builder().url(DB + "/" + path + ".json").build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String text = response.body().string().trim();
            return "null".equals(text) ? null : new org.json.JSONTokener(text).nextValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes uid the signed-in user, as FireUtil does once the game has linked the account. */
    public static User signIn(String uid) {
        HttpController.getInstance().setAppId(APP_ID);
        final AtomicReference<User> user = new AtomicReference<>();
        FirebaseManager.getInstance(RuntimeEnvironment.getApplication()).getUserForSingle(uid, new IDataChange<User>() {
            @Override
            public void OnSuccess(User u) {
                user.set(u);
            }

            @Override
            public void OnFailed() {
            }
        });
        Await.until("user " + uid, () -> user.get() != null);
        UserManager.getInstance().user = user.get();
        UserManager.getInstance().topiclikelist.clear();
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        return user.get();
    }
}
