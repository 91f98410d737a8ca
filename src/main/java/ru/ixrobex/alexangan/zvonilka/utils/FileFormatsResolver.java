package ru.ixrobex.alexangan.zvonilka.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Tells file types apart by the extension of the path.
 */
public class FileFormatsResolver {

    public boolean isImage(String path) {
        String mimeType = getMimeTypeNative(path);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo(String path) {
        String mimeType = getMimeTypeNative(path);
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * The MIME type the system knows for the path's extension, or null.
     */
    public String getMimeTypeNative(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
