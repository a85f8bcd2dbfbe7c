/*
 * Defines an asynchronous text translation contract and its one HTTP implementation. A caller
 * builds an Entry from the message and target language, then passes it with a Listener to
 * translate. TranslateV2Impl either answers at once when source and target match, or posts a
 * signed form to its url through OkHttp and parses the JSON reply into a Result. Failures it
 * detects are reported through onTranslateError instead of being thrown. Entry equality rests on a
 * precomputed key string, which lets an Entry serve as a map key.
 */
package com.dalrolio.timeline.manager;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.util.HeadPicUtil;
import com.dalrolio.timeline.utils.TranslateUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public interface Translate {

    /**
     * In TranslateV2Impl the listener may be called synchronously (same language or invalid input)
     * or later on an OkHttp callback thread, and a null listener is allowed.
     */
    void translate(Entry entry, Listener listener);

    class Entry {

        private final String message;
        private final String srcLang;
        private final String dstLang;
        /**
         * Key string built once in the constructor; equals and hashCode use only it, so srcLang
         * never takes part in equality.
         */
        private final String hash;

        /**
         * Sets srcLang to an empty string rather than null.
         */
        public Entry(String message, String dstLang) {
            this.message = message;
            this.srcLang = "";
            this.dstLang = dstLang;
            this.hash = generateHash();
        }

        public Entry(String message, String srcLang, String dstLang) {
            this.message = message;
            this.srcLang = srcLang;
            this.dstLang = dstLang;
            this.hash = generateHash();
        }

        public String getMessage() {
            return message;
        }

        /**
         * Joins message and dstLang, each followed by a bar, and treats null or empty as missing:
         * "hi" with "en" gives "hi|en|", a null message with "en" gives "|en|". The separators
         * keep "ab"+"c" and "a"+"bc" apart.
         */
        private String generateHash() {
            StringBuffer sb = new StringBuffer();
            if(!TextUtils.isEmpty(message)){
                sb.append(message);
            }
            sb.append("|");
            if(!TextUtils.isEmpty(dstLang)){
                sb.append(dstLang);
            }
            sb.append("|");
            return sb.toString();
        }

        @Override
        public int hashCode() {
            return hash.hashCode();
        }

        /**
         * Entries are equal when their key strings match, so a fresh Entry with the same message
         * and dstLang finds an existing map entry.
         */
        @Override
        public boolean equals(Object o) {
            boolean r = false;

            if (o != null && o instanceof Entry) {

                Entry e = (Entry) o;
                if (TextUtils.isEmpty(e.hash)) {
                    r = TextUtils.isEmpty(hash);
                } else {
                    r = e.hash.equals(hash);
                }
            }

            return r;
        }
    }

    /**
     * Holds one translation: the languages as the service reported them (or the entry's own when
     * no request was made) and the translated text.
     */
    class Result {

        public Result(String originalLang, String targetLang, String message) {
            this.originalLang = originalLang;
            this.targetLang = targetLang;
            this.message = message;
        }

        private String originalLang;
        private String targetLang;
        private String message;

        public String getOriginalLang() {
            return originalLang;
        }

        public String getTargetLang() {
            return targetLang;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "originalLang='" + originalLang + '\'' +
                    ", targetLang='" + targetLang + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Both callbacks receive the entry that was passed to translate, so one listener shared by
     * several requests can tell them apart.
     */
    interface Listener {

        void onTranslateComplete(Entry entry, Result result);

        void onTranslateError(Entry entry);
    }

    class Factory {

        public static Translate create(String url) {
            return new TranslateV2Impl(url);
        }
    }

    class TranslateV2Impl implements Translate {

        private static final String TAG = "TranslateV2Impl";

        /**
         * When true, parseResult logs the raw body and the parsed Result at debug level.
         */
        private static boolean DEBUG = true;
        private String url;
        /**
         * One client per instance: 10 s connect and write, 20 s read. A timeout arrives as
         * onFailure and so as onTranslateError.
         */
        private OkHttpClient client;

        /**
         * Sent as ch and also folded into the signature together with SECRET, which itself is
         * never sent.
         */
        private static final String CH = "YOUR_CHANNEL_ID";
        private static final String SECRET = "YOUR_SECRET";

        TranslateV2Impl(String url) {
            this.url = url;
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        public void translate(final Entry entry, final Listener listener) {
            try {
                // A null entry, an empty message or an empty dstLang throws here and is caught
                // below, so the listener hears onTranslateError synchronously.
                if (entry == null || TextUtils.isEmpty(entry.getMessage()) || TextUtils.isEmpty(entry.dstLang)) {
                    throw new IllegalArgumentException("Translate message is null!!");
                }

                // When TranslateUtils.isSameLang accepts the pair, the original message comes back
                // as the result at once, on the caller's thread, with no request.
                if(TranslateUtils.isSameLang(entry.srcLang, entry.dstLang)){
                    if (listener != null) {
                        listener.onTranslateComplete(entry, new Result(entry.srcLang, entry.dstLang, entry.message));
                    }
                } else {
                    // The same timestamp string feeds both the signature and the t field, so the
                    // two must come from this one value.
                    String t = Long.toString(System.currentTimeMillis());
                    String sig = signature(entry, CH, t, SECRET);
                    // srcLang is not sent; sf is fixed to auto and tf carries dstLang.
                    FormBody formBody = new FormBody.Builder()
                            .add("ch", CH)
                            .add("sc", entry.message)
                            .add("sf", "auto")
                            .add("sig", sig)
                            .add("t", t)
                            .add("tf", entry.dstLang)
                            .build();

                    final Request request = new Request.Builder().url(url).post(formBody).build();
                    // enqueue returns at once; the callbacks below run later on OkHttp's threads.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (listener != null) {
                                listener.onTranslateError(entry);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // parseResult gives null for a non-2xx reply, an unreadable body or
                            // missing JSON keys. An empty translateMsg also counts as failure, so
                            // all of these end in onTranslateError.
                            Result result = parseResult(response);
                            if (request!=null && result!=null && !TextUtils.isEmpty(result.getMessage())) {

                                if (listener != null) {
                                    listener.onTranslateComplete(entry, result);
                                }

                            } else {
                                if (listener != null) {
                                    listener.onTranslateError(entry);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Reached for invalid input, for anything thrown while building or enqueuing the
                // request, and for a throw from the listener on the same-language path.
                Log.e(TAG, "Exception:", e);

                if (listener != null) {
                    listener.onTranslateError(entry);
                }
            }
        }

        /**
         * Hashes message + dstLang + ch + t + secret with no separators. For example, "hi", "en"
         * and t "1000" put "hien" first, then ch, "1000" and the secret.
         */
        private String signature(Entry entry, String ch, String t, String secret){
            if(entry == null){
                return "";
            }

            return HeadPicUtil.MD5.getMD5Str(entry.message + entry.dstLang + ch + t + secret);
        }

        /**
         * Returns null on any failure, since the catch only logs and the finally returns whatever
         * result holds. The JSON must contain originalLang, targetLang and translateMsg.
         */
        private Result parseResult(Response response){

            Result result = null;
            try {
                if (response != null && response.isSuccessful()) {

                    // string() reads the whole body and closes it, which is why only the other
                    // branch closes the response explicitly.
                    String body = response.body().string();
                    if (DEBUG) {
                        Log.d(TAG, "body:" + body);
                    }

                    JSONObject jsonObject = new JSONObject(body);
                    String originalLang = jsonObject.getString("originalLang");
                    String targetLang = jsonObject.getString("targetLang");
                    String message = jsonObject.getString("translateMsg");

                    result = new Result(originalLang, targetLang, message);
                    if (DEBUG) {
                        Log.d(TAG, "result:" + result);
                    }

                } else if (response != null) {
                    // The unread body of a non-2xx reply is closed to release its connection.
                    response.close();
                }
            }catch (Exception e){
                Log.e(TAG, "Exception:", e);
            }finally {
                return result;
            }
        }

    }

}
