/*
 * Turns a Firebase DataSnapshot into an instance of the given class by writing its raw value out
 * as JSON with Gson and reading it back leniently.
 */
package com.dalrolio.timeline.utils;

import com.firebase.client.DataSnapshot;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class GsonUtil {

	public static <T> T fromJson(DataSnapshot dataSnapshot, Class<T> clazz) {
		String json = new Gson().toJson(dataSnapshot.getValue());
		JsonReader jsonReader = new JsonReader(new StringReader(json));
		jsonReader.setLenient(true);
		return new Gson().fromJson(jsonReader, clazz);
	}
}
