package ru.ixrobex.alexangan.zvonilka.utils;

import java.io.File;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

/**
 * The app's own files, all under its files dir so that the FileProvider can share them.
 */
public class FilesUtility {
    private static final String AVATAR_FILE_NAME = "avatar.png";
    private static final String DOWNLOADS_DIR = "downloads";
    private static final String RECORDINGS_DIR = "recordings";

    public File getAvatarPath() {
        return new File(ZvonilkaApplication.sApplicationContext.getFilesDir(), AVATAR_FILE_NAME);
    }

    public File createFileInDownloads(String name) {
        return new File(getDir(DOWNLOADS_DIR), name);
    }

    public File createFileInRecordings(String name) {
        return new File(getDir(RECORDINGS_DIR), name);
    }

    /**
     * @return true if the file existed, was empty and is now deleted
     */
    public boolean deleteFileIfEmpty(String path) {
        File file = new File(path);
        return file.isFile() && file.length() == 0 && file.delete();
    }

    public void clearDownloadsDir() {
        clearDir(getDir(DOWNLOADS_DIR));
    }

    public void clearRecordingsDir() {
        clearDir(getDir(RECORDINGS_DIR));
    }

    /**
     * The directory under the files dir, created if missing.
     */
    private File getDir(String name) {
        File dir = new File(ZvonilkaApplication.sApplicationContext.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
