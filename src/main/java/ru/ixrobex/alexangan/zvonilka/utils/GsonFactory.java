package ru.ixrobex.alexangan.zvonilka.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import io.realm.RealmList;

/**
 * Gson instances for the main server, the chat server and plain serialisation.
 */
public class GsonFactory {

    /**
     * The main server's fields are named as the entity fields are.
     */
    public static Gson createMainApiGson() {
        return new Gson();
    }

    /**
     * No naming policy: the chat models name their JSON fields with @SerializedName. RealmList
     * fields are created through an instance creator.
     */
    public static Gson createChatApiGson() {
        return new GsonBuilder()
                .registerTypeAdapter(RealmList.class, (InstanceCreator<RealmList<?>>) type -> new RealmList<>())
                .create();
    }

    public static Gson createSimpleGson() {
        return new Gson();
    }
}
