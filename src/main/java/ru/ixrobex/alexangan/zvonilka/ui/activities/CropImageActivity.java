/*
 * Loads an image from the file path passed under IMAGE_KEY and shows it in a square cropper. On OK
 * it writes the cropped result as a PNG to the avatar path on a worker thread, and on success
 * posts back to set RESULT_OK and finish. Cancel simply finishes, and an image that cannot be
 * decoded closes the screen at once.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.utils.FilesUtility;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class CropImageActivity extends BaseListenLoginStateActivity {
    private static final String TAG = CropImageActivity.class.getSimpleName();
    public static final String IMAGE_KEY = "image-key";
    private CropImageView mCropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);

        mCropImageView = findViewById(R.id.cia_iv_crop);
        String imageFileString = getIntent().getStringExtra(IMAGE_KEY);
        // A missing or empty path skips loading, and the screen stays open with nothing to crop.
        if (!TextUtils.isEmpty(imageFileString)) {
            Bitmap bitmap = getBitmap(imageFileString);
            if (bitmap != null) {
                mCropImageView.setImageBitmap(bitmap);
                // A fixed 1:1 ratio keeps the cropped avatar square.
                mCropImageView.setAspectRatio(1, 1);
                mCropImageView.setGuidelines(0);
                mCropImageView.setFixedAspectRatio(true);
            } else {
                finish();
            }
        }
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onOkClick(View view) {
        // Compressing and writing run off the UI thread. Only success is posted back; on failure
        // nothing happens and the screen stays open.
        new Thread(() -> {
            FilesUtility filesUtility = new FilesUtility();
            if (saveBitmapToFile(mCropImageView.getCroppedImage(), filesUtility.getAvatarPath().getAbsolutePath())) {
                ZvonilkaApplication.sApplicationHandler.post(() -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }).start();
    }

    /**
     * Decodes the whole file at full size in ARGB_8888. Any exception, such as a missing file, is
     * logged and yields null, and decodeStream itself returns null for data it cannot decode.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }

        return bitmap;
    }

    /**
     * Запись {@link Bitmap} в файл
     *
     * @param destAbsMediaFilePath абсолютный путь, по которому нужно записать файл
     * @return true если запись завершена успешно, false иначе
     */
    public boolean saveBitmapToFile(Bitmap bitmap, String destAbsMediaFilePath) {
        // PNG is lossless, so the quality value 100 has no effect. An IOException while opening or
        // closing the stream yields false; one thrown on close replaces the pending true.
        try {
            try (FileOutputStream out = new FileOutputStream(destAbsMediaFilePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return true;
            }
        } catch (IOException e) {
            Logger.printException(TAG, e);
        }
        return false;
    }
}
