// Stand-in for esafirm's image picker model Image: a picked image or video as a local file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
