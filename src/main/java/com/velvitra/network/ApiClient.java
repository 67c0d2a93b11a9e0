/*
 * Lazily builds one Retrofit client whose base URL is the sticker_server_url string resource. One
 * Gson instance serves both Retrofit's response conversion and the public toJson/fromJson helpers.
 * The returned Calls have not run yet; the caller executes or enqueues them.
 */
package com.velvitra.network;

import com.camera.muscle.photo.editor.R;
import com.google.gson.Gson;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** The sticker server (its address is the string resource sticker_server_url) and the app's JSON. */
public class ApiClient {
    private static ApiClient instance;
    private final Gson gson = new Gson();
    private final StickerService service;

    /**
     * The paths are relative and are resolved against the base URL, which Retrofit requires to end
     * with a slash.
     */
    interface StickerService {
        @GET("list.json")
        Call<List<StickerCategoryEntity>> getStickerCategories();

        @GET("apk.json")
        Call<List<ApkEntity>> getStickerStore();
    }

    private ApiClient() {
        service = new Retrofit.Builder()
                .baseUrl(VelviTraApp.getAppContext().getString(R.string.sticker_server_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(StickerService.class);
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Call<List<StickerCategoryEntity>> getStickerCategories() {
        return service.getStickerCategories();
    }

    public Call<List<ApkEntity>> getStickerStore() {
        return service.getStickerStore();
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /** null for null, empty or malformed JSON. */
    public <T> T fromJson(String json, Type type) {
        try {
            // Any exception from Gson, such as bad syntax or a type mismatch, is printed and
            // turned into null, so callers must check for null.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
