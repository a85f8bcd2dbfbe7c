package com.dalrolio.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * Lookups shared by the detail, comment and chat tests: a list's rows as the screen lays them out,
 * and what the stub server logged.
 */
final class Rows {
    private Rows() {
    }

    /** The row view of position pos in the SuperRecyclerView under root, laid out. */
    static View row(View root, int pos) {
        RecyclerView list = root.findViewById(R.id.super_list);
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        if (holder == null) {
            throw new AssertionError("no row " + pos);
        }
        return holder.itemView;
    }

    /** How many rows the list under root holds. */
    static int count(View root) {
        RecyclerView list = root.findViewById(R.id.super_list);
        return list.getAdapter().getItemCount();
    }

    /** The item at position pos of the list under root, as its adapter holds it. */
    @SuppressWarnings("unchecked")
    static <T> T item(View root, int pos) {
        RecyclerView list = root.findViewById(R.id.super_list);
        return (T) ((BaseRecycleViewAdapter<?, ?>) list.getAdapter()).getDatas().get(pos);
    }

    /** The text of the view id in row pos of the list under root. */
    static String text(View root, int pos, int id) {
        return ((TextView) row(root, pos).findViewById(id)).getText().toString();
    }

    /** The microblog requests logged for route (e.g. "inform/create"). */
    static JSONArray logged(String route) {
        return logged(route, null, null);
    }

    /** Those of them whose body has key = value. */
    static JSONArray logged(String route, String key, String value) {
        String base = System.getProperty("stub.http.url", "http://localhost:9100");
        try (Scanner in = new Scanner(new URL(base + "/log").openStream(), "UTF-8")) {
            JSONArray all = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("microblog");
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject entry = all.getJSONObject(i);
                if (entry.getString("path").equals("/microblog/" + route)
                        && (key == null || entry.optJSONObject("body") != null
                        && value.equals(entry.getJSONObject("body").optString(key)))) {
                    out.put(entry);
                }
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
