/*
 * Size-limited rotating log files, keyed by their main file path. init registers one FileLogger
 * per path. fileLog stamps each message with the current time and hands it to the logger for that
 * path, and silently drops messages for paths that were never registered. Each FileLogger writes
 * through a FilesManager, which creates the directory and main file on demand and, when the next
 * line would overflow the main file, shifts the numbered parts up and deletes the one that falls
 * off the end.
 */
package ru.ixrobex.alexangan.zvonilka.utils.files_log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FilesLogHelper {

    private static class FilesManager {
        private String mMainFilePath;

        FilesManager(String mainFilePath) {
            mMainFilePath = mainFilePath;
        }

        /**
         * Creates missing parent directories and the main file on every call; returns null if the
         * file cannot be created.
         */
        public File getCurrentFile() {
            File file = new File(mMainFilePath);

            file.getParentFile().mkdirs();

            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException ioException) {
                    file = null;
                }
            }

            return file;
        }

        // Renames name.ext to name.ext.1 and name.ext.N to name.ext.N+1, deleting parts numbered above maxFiles
        public void shiftNamesAndMaybeDeleteLast(int maxFiles)
        {
            File mainFile = new File(mMainFilePath);
            File filesDir = mainFile.getParentFile();

            // Every file in the directory is treated as a part, so each name must contain at least
            // one dot, and any third segment must be an integer. The highest part is renamed
            // first, so no rename replaces a part that has not moved yet.
            File[] parts = filesDir.listFiles();
            Arrays.sort(parts, Comparator.comparingInt((File part) -> part.getName().split("\\.").length > 2
                    ? Integer.parseInt(part.getName().split("\\.")[2]) : 0).reversed());
            for (File file : parts) {
                String splittedName[] = file.getName().split("\\.");
                String shiftedName = filesDir.getAbsolutePath() + '/' + splittedName[0] + "." + splittedName[1] + ".";
                if (splittedName.length > 2) {
                    int nextFileIndex = Integer.parseInt(splittedName[2]) + 1;
                    // nextFileIndex - 1 is the current part number. With maxFiles 11, part .11
                    // becomes .12 and a part numbered .12 is deleted, so up to twelve numbered
                    // parts remain next to the main file.
                    if (nextFileIndex - 1 > maxFiles) {
                        file.delete();
                    } else {
                        file.renameTo(new File(shiftedName + nextFileIndex));
                    }
                } else {
                    file.renameTo(new File(shiftedName + "1"));
                }
            }

            // Recreates an empty main file now that the old one has become part .1.
            getCurrentFile();
        }
    }

    private static class FileLogger {
        /**
         * 204800 bytes is 200 KiB per file.
         */
        private long mMaxFileSize = 204800L;
        private int mMaxFiles = 11;

        private String mFilePath;
        private FilesManager mFilesManager;

        FileLogger(String filePath) {
            mFilePath = filePath;
            mFilesManager = new FilesManager(mFilePath);
        }

        public void appendLog(String s) {
            File file = mFilesManager.getCurrentFile();

            // Rotation happens before writing: a 204000-byte file and a 900-byte message give
            // 204900, above 204800, so the message goes into a fresh main file. A message larger
            // than the limit is still written whole to that fresh file.
            if (file.length() + s.getBytes().length > mMaxFileSize) {
                mFilesManager.shiftNamesAndMaybeDeleteLast(mMaxFiles);
                file = mFilesManager.getCurrentFile();
            }

            try {
                // Opening and closing the writer for each line flushes every entry to disk right
                // away.
                BufferedWriter out = new BufferedWriter(new FileWriter(file, /* append */ true));
                out.append(s);
                out.newLine();
                out.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Keyed by the exact path string; calling init again with the same path replaces its logger.
     */
    private static Map<String, FileLogger> sFileLoggers = new HashMap<String, FileLogger>();

    public static void init(String ... filePaths) {
        for (String filePath : filePaths) {
            sFileLoggers.put(filePath, new FileLogger(filePath));
        }
    }

    public static void fileLog(String filePath, String msg) {
        FileLogger fileLogger = sFileLoggers.get(filePath);
        if (fileLogger != null) {
            final String logMessageFormat = "%s : %s";
            StringBuilder stringBuilder = new StringBuilder();
            // Each line reads "<Date.toString()> : <message>", with the time taken when fileLog is
            // called.
            stringBuilder.append(String.format(logMessageFormat, new Date(System.currentTimeMillis()).toString(), msg));

            fileLogger.appendLog(stringBuilder.toString());
        }
    }
}
