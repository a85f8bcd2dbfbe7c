package com.dalrolio.timeline.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads pictures from the picture store into image views: the placeholder at once, then the
 * picture fetched off the main thread. Type 0 is a head picture (head/name), 1 a background
 * (background/name), 2 a full picture url.
 */
public class ImagerManager {
    /**
     * The store's own address; the system property timeline.picture.url replaces it.
     */
    private static final String PICTURE_URL = "http://picture.service.example/pictures";

    private static ImagerManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last name asked for per view (main thread only), so a recycled row shows only its own
     * picture.
     */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    private ImagerManager() {
    }

    public static ImagerManager getInstance() {
        if (instance == null) {
            synchronized (ImagerManager.class) {
                if (instance == null) {
                    instance = new ImagerManager();
                }
            }
        }
        return instance;
    }

    /**
     * A 0 placeholder leaves the view as it is; a null or empty name shows only the placeholder.
     */
    public void load(Context context, int type, String name, ImageView imageView, int placeholderRes) {
        fetch(type, name, imageView, placeholderRes, false);
    }

    /**
     * A head picture (type 0), cropped round.
     */
    public void loadRound(Context context, String name, ImageView imageView, int placeholderRes) {
        fetch(0, name, imageView, placeholderRes, true);
    }

    private void fetch(int type, String name, final ImageView imageView, int placeholderRes, final boolean round) {
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        wanted.put(imageView, name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String base = System.getProperty("timeline.picture.url", PICTURE_URL);
        String url = type == 0 ? base + "/head/" + name : type == 1 ? base + "/background/" + name : name;
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        return;
                    }
                    byte[] bytes = r.body().bytes();
                    Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (decoded == null) {
                        return;
                    }
                    final Bitmap bitmap = round ? toRound(decoded) : decoded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (name.equals(wanted.get(imageView))) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The largest centred circle of the picture, transparent around it.
     */
    private static Bitmap toRound(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
