package com.dalrolio.timeline.manager;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.InformItem;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.UpdatePersonInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.VisitItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the microblog HTTP service. Every call POSTs a JSON body (the Gson form of the model or
 * map, with the app id added) to base/entity/action and reports on the main thread: onSuccess with
 * the body for a 2xx status, else onFailed with the status (-1 for a network failure), then
 * onFinish.
 */
public class HttpController {
    /**
     * The service's own address; the system property timeline.microblog.url replaces it.
     */
    private static final String BASE_URL = "http://microblog.service.example/microblog";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpController instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private String appId;

    private HttpController() {
    }

    public static HttpController getInstance() {
        if (instance == null) {
            synchronized (HttpController.class) {
                if (instance == null) {
                    instance = new HttpController();
                }
            }
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void registerUser(String gameUid, String serverId, String nickName, TimelineCallback callback) {
        User user = new User();
        user.setGameUid(gameUid);
        user.setServerId(serverId);
        user.setNickName(nickName);
        registerUser(user, callback);
    }

    /**
     * Answers {"uid"}; the same serverId and gameUid always give the same uid.
     */
    public void registerUser(User user, TimelineCallback callback) {
        send(BASE_URL + "/user/register", user, callback);
    }

    public void post(String url, HashMap<String, Object> params, TimelineCallback callback) {
        send(url, params, callback);
    }

    /**
     * Merges the map's fields (User field names) into the user's profile.
     */
    public void updateUser(UpdatePersonInfo updatePersonInfo, TimelineCallback callback) {
        send(BASE_URL + "/user/update", updatePersonInfo, callback);
    }

    public void createTopic(TimelineItem timelineItem, TimelineCallback callback) {
        send(BASE_URL + "/topic/create", timelineItem, callback);
    }

    /**
     * Counts one read of the topic by the signed-in user.
     */
    public void readTopic(String topicId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().user.getUid());
        params.put("topicId", topicId);
        send(BASE_URL + "/topic/read", params, null);
    }

    public void addComment(CommentItem commentItem, TimelineCallback callback) {
        send(BASE_URL + "/comment/create", commentItem, callback);
    }

    /**
     * Marks the comments on the signed-in user's topics read.
     */
    public void readBeComment() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().user.getUid());
        send(BASE_URL + "/comment/readbe", params, null);
    }

    public void addLike(LikeItem likeItem, TimelineCallback callback) {
        send(BASE_URL + "/like/create", likeItem, callback);
    }

    public void cancelLike(LikeItem likeItem, TimelineCallback callback) {
        send(BASE_URL + "/like/cancel", likeItem, callback);
    }

    public void follow(FansItem fansItem, TimelineCallback callback) {
        send(BASE_URL + "/fans/concern", fansItem, callback);
    }

    public void unFollow(FansItem fansItem, TimelineCallback callback) {
        send(BASE_URL + "/fans/unconcern", fansItem, callback);
    }

    public void visit(VisitItem visitItem, TimelineCallback callback) {
        send(BASE_URL + "/visit/create", visitItem, callback);
    }

    public void informperson(InformItem informItem, TimelineCallback callback) {
        send(BASE_URL + "/inform/create", informItem, callback);
    }

    public void messageSend(MsgInfo msgInfo, TimelineCallback callback) {
        send(BASE_URL + "/message/send", msgInfo, callback);
    }

    /**
     * Marks the signed-in user's messages from oppositeUid read.
     */
    public void messageRead(String oppositeUid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().user.getUid());
        params.put("oppositeUid", oppositeUid);
        send(BASE_URL + "/message/read", params, null);
    }

    /**
     * Removes the signed-in user's chat channel with channelId (the other user's uid).
     */
    public void channelRemove(String channelId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().user.getUid());
        params.put("channelId", channelId);
        send(BASE_URL + "/channel/remove", params, null);
    }

    /**
     * Posts body as JSON and dispatches the answer to callback (which may be null). An app id the
     * body already carries is kept. A url on the service's own address is sent to the configured one.
     */
    private void send(String url, Object body, final TimelineCallback callback) {
        String address = url.replace(BASE_URL, System.getProperty("timeline.microblog.url", BASE_URL));
        JsonObject json = gson.toJsonTree(body).getAsJsonObject();
        if (!json.has("appId")) {
            json.addProperty("appId", appId);
        }
        Request request = new Request.Builder().url(address)
                .post(RequestBody.create(JSON, gson.toJson(json))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dispatch(callback, false, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    dispatch(callback, r.isSuccessful(), r.code(), r.body().string());
                } catch (IOException e) {
                    dispatch(callback, false, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void dispatch(final TimelineCallback callback, final boolean success, final int code, final String body) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailed(code, body);
                }
                callback.onFinish();
            }
        });
    }
}
