package ru.ixrobex.alexangan.zvonilka.utils.photos_management;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * This class sets a photo or a colored
 * first-letter placeholder for a contact.
 */
public class PhotoManagementTool {

    private RandomColorTool mRandomColorTool;

    public PhotoManagementTool() {
        mRandomColorTool = new RandomColorTool();
    }

    /**
     * Manage photo for given contact
     * @param url url for contact photo
     * @param localPath path to photo
     * @param name name to choose correct color and first letter
     * @param imageView image view to set photo
     * @param letterTextView text view to set first letter
     * @param colorImageView image view to set color
     */
    public void managePhotoFor(String url, String localPath, String name,
                               ImageView imageView, TextView letterTextView,
                               ImageView colorImageView) {
        // Set when a photo source is given, so the letter is cleared and doesn't sit over the
        // photo.
        boolean breakLetter = false;
        // The color depends only on the name, so one contact keeps the same color.
        colorImageView.setColorFilter(mRandomColorTool.chooseColorFor(name));
        // A remote url wins over localPath when both are set.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(Uri.parse(url)).into(imageView);
            breakLetter = true;
        } else if (!TextUtils.isEmpty(localPath)) {
            Picasso.get().load(localPath).into(imageView);
            breakLetter = true;
        } else {
            // Clears any photo previously set on this view.
            imageView.setImageDrawable(null);
        }
        // The letter view is optional and may be null.
        if (letterTextView != null) {
            if (breakLetter) {
                letterTextView.setText("");
            } else {
                if (!TextUtils.isEmpty(name)) {
                    // Only the first character, uppercased: "xyz" shows "X".
                    letterTextView.setText(String.valueOf(name.charAt(0)).toUpperCase());
                } else {
                    letterTextView.setText("");
                }
            }
        }
    }
}
