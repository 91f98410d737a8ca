package ru.ixrobex.alexangan.zvonilka.model.chats;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;

/**
 * Ссылка на файл в хранилище чатов
 */
public class CDNResource extends RealmObject {

    private long timestamp;

    /**
     * Primary key: objects are looked up by this link, so two stored resources cannot share it.
     */
    @PrimaryKey
    private String resource; // ссылка на файл, используется для получения объекта

    private String url; // ссылка на удаленный файл

    private String localUrl; // ссылка на локальный файл

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    /**
     * Извлечение имени файла: из локальной ссылки, иначе из удаленной
     */
    public String getFileName() {
        // The local file takes precedence over the remote one. For example, a localUrl of
        // "/files/chat/photo.jpg" gives "photo.jpg". With neither link set, the result is ""
        // rather than null.
        if(!TextUtils.isEmpty(localUrl)) {
            return new File(localUrl).getName();
        } else if(!TextUtils.isEmpty(url)) {
            return new File(url).getName();
        } else {
            return "";
        }
    }
}
