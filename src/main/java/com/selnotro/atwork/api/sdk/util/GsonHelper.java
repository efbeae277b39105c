/*
 * Turns JSON strings into model objects while containing parse failures: each public method
 * catches the exceptions it expects and returns null instead. fromJsonOrNull parses through
 * JsonUtil. fromJson can instead use a Gson from buildGson, whose adapters handle the app enum
 * types and pick the App type from its kind field. The array helpers read only the first element
 * of a JSON array.
 */
package com.selnotro.atwork.api.sdk.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppKind;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppKindAdapter;
import com.selnotro.atwork.infrastructure.model.app.appEnum.BannerType;
import com.selnotro.atwork.infrastructure.model.app.appEnum.BannerTypeAdapter;
import com.selnotro.atwork.infrastructure.model.app.appEnum.BundleType;
import com.selnotro.atwork.infrastructure.model.app.appEnum.BundleTypeAdapter;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DisplayMode;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DisplayModeAdapter;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeMode;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeModeAdapter;
import com.selnotro.atwork.infrastructure.model.app.appEnum.ProgressBarType;
import com.selnotro.atwork.infrastructure.model.app.appEnum.ProgressBarTypeAdapter;
import com.selnotro.atwork.infrastructure.model.app.appEnum.RecommendMode;
import com.selnotro.atwork.infrastructure.model.app.appEnum.RecommendModeAdapter;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonHelper {

    @Nullable
    public static <T extends BasicResponseJSON> T fromJsonOrNull(String json, Class<T> clazz) {
        // Passes gson=false, so JsonUtil does the parsing and the custom adapters are not used.
        // The cast holds because the parsed object is of clazz.
        return (T) fromJson(json, false, clazz);
    }

    @Nullable
    public static <T extends BasicResponseJSON> BasicResponseJSON fromJson(String json, boolean gson, Class<T> clazz) {
        BasicResponseJSON object = null;
        try {
            if (gson) {
                object = fromJsonWithGson(json, clazz);
            } else {
                object = JsonUtil.fromJson(json, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("NetGsonHelper", Log.getStackTraceString(e));
        }
        return object;
    }

    @Nullable
    public static <T> T fromJsonArray(String json, Class<T> clazz) {

        T target = null;
        try {

            // Null, an empty string or exactly "[]" returns null without parsing. "[ ]" with a
            // space still parses, then yields null when reading index 0 fails.
            if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
                // Text that is not a JSON array throws JSONException here, which also ends in
                // null.
                JSONArray array = new JSONArray(json);
                target = fromJsonArrayElement(array, clazz);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return target;
    }

    @Nullable
    public static <T> T fromJsonArrayElement(JSONArray array, Class<T> clazz) {
        T object = null;
        try {
            // Only index 0 is read; an object element's string form is parsed again by JsonUtil,
            // and any later elements are ignored.
            object = JsonUtil.fromJson(array.getString(0), clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


    private static <T> T fromJsonWithGson(String json, Class<T> clazz) {
        // A new Gson with every adapter is built on each call; nothing is cached.
        Gson gson = buildGson();
        return gson.fromJson(json, clazz);
    }

    private static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AppKind.class, new AppKindAdapter());
        // App is decoded in two steps. The "kind" string is converted with
        // AppKind.fromStringValue, or null when absent, and App.classOf picks the type, which
        // context.deserialize then fills. JSON that is not an object fails in getAsJsonObject and
        // is caught in fromJson.
        gsonBuilder.registerTypeAdapter(com.selnotro.atwork.infrastructure.model.app.App.class, (com.google.gson.JsonDeserializer<com.selnotro.atwork.infrastructure.model.app.App>) (json, type, context) ->
                context.deserialize(json, com.selnotro.atwork.infrastructure.model.app.App.classOf(json.getAsJsonObject().has("kind") ? AppKind.fromStringValue(json.getAsJsonObject().get("kind").getAsString()) : null)));
        gsonBuilder.registerTypeAdapter(BundleType.class, new BundleTypeAdapter());
        gsonBuilder.registerTypeAdapter(DisplayMode.class, new DisplayModeAdapter());
        gsonBuilder.registerTypeAdapter(DistributeMode.class, new DistributeModeAdapter());
        gsonBuilder.registerTypeAdapter(RecommendMode.class, new RecommendModeAdapter());
        gsonBuilder.registerTypeAdapter(BannerType.class, new BannerTypeAdapter());
        gsonBuilder.registerTypeAdapter(ProgressBarType.class, new ProgressBarTypeAdapter());
        return gsonBuilder.create();
    }
}
