// Stand-in for esafirm's ImagePicker: opens the system picker (ACTION_GET_CONTENT) and gives the pick back as a file.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    /** The library's own request code, which shouldHandle recognises. */
    private static final int RC_IMAGE_PICKER = 553;

    /** Set by create(); getImages copies the picked content into its cache dir. */
    private static Context sContext;

    private final Activity mActivity;
    private final Fragment mFragment;
    private boolean mIncludeVideo;

    private ImagePicker(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        sContext = (activity != null ? activity : fragment.requireContext()).getApplicationContext();
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    /** The system picker is asked for one item only. */
    public ImagePicker single() {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        mIncludeVideo = includeVideo;
        return this;
    }

    /** The system picker offers no camera, so nothing to switch off. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (mIncludeVideo) {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, RC_IMAGE_PICKER);
        } else {
            mActivity.startActivityForResult(intent, RC_IMAGE_PICKER);
        }
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && requestCode == RC_IMAGE_PICKER && data != null;
    }

    /** The picked item as a local file (content is copied into the app's cache dir). */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        Uri uri = data.getData();
        if (uri == null) {
            return images;
        }
        if ("file".equals(uri.getScheme())) {
            images.add(new Image(uri.getPath()));
            return images;
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = sContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File file = new File(sContext.getCacheDir(), new File(name).getName());
        try (InputStream in = sContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            images.add(new Image(file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return images;
    }
}
