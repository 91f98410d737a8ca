/*
 * Static front end over FilesLogHelper for two rotating logs, one for SIP and one for REST, kept
 * in the app's private files directory. init must run first: it fixes both main file paths and
 * registers them with FilesLogHelper; before that the paths are null and logSip and logRest find
 * no logger, so nothing is written. The two create methods merge every part file in a log's
 * directory into one export file in the files directory, oldest part first. fileProcessor
 * transforms a whole file with AES.
 */
package ru.ixrobex.alexangan.zvonilka.utils.files_log;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTime;

import ru.ixrobex.alexangan.zvonilka.utils.AndroidUtils;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class AvoFilesLogger {
    /**
     * Root of the private files directory; export files go here, outside the part directories, so
     * a later merge does not pick them up.
     */
    private static String sFilesDir;

    private static String sSipLogsFilePath;
    private static String sRestLogsFilePath;
    private static final String TAG = AvoFilesLogger.class.getSimpleName();

    static public void init(Context context) {
        File appPrivateFilesDir = context.getFilesDir();
        sFilesDir = appPrivateFilesDir.getAbsolutePath();
        // Each log gets its own directory because createFinalLogsFile treats every file in that
        // directory as a part.
        sSipLogsFilePath = appPrivateFilesDir.getAbsolutePath() + "/logs/sip/siplogs.log";
        sRestLogsFilePath = appPrivateFilesDir.getAbsolutePath() + "/logs/rest/restlogs.log";
        FilesLogHelper.init(sSipLogsFilePath, sRestLogsFilePath);
    }

    static public void logRest(String log) {
        FilesLogHelper.fileLog(sRestLogsFilePath, log);
    }

    static public void logSip(String log) {
        FilesLogHelper.fileLog(sSipLogsFilePath, log);
    }

    /**
     * Fixed name, so each call replaces the previous REST export.
     */
    static public File createRestLogFile() {
        String fileName = "logs1.txt";

        return createFinalLogsFile(sRestLogsFilePath, fileName);
    }

    static public File createSipLogFile() {
        // The pattern gives hour, minute, second, day, month and year fields joined by
        // underscores, so calls made at different seconds produce different file names.
        String timestamp = new DateTime().toString("HH_mm_ss_dd_MM_YY");
        String fileName = String.format("logs%s_%s.txt", timestamp, AndroidUtils.getDeviceName());

        return createFinalLogsFile(sSipLogsFilePath, fileName);
    }

    static private File createFinalLogsFile(String srcLogsFile, String destFileName) {
        // The part directory is the main log's parent; it does not exist until something has been
        // logged, and then null is returned.
        File partsFilesDir = new File(srcLogsFile).getParentFile();

        if (!partsFilesDir.isDirectory()) {
            return null;
        }

        File destFile;
        try {
            // Deletes a same-named file in the part directory, which would otherwise be merged in
            // as a part, and any earlier export in the files directory.
            File temp = new File(partsFilesDir + "/" + destFileName);
            if (temp != null && temp.exists()) {
                temp.delete();
            }
            temp = new File(sFilesDir + "/" + destFileName);
            if (temp != null && temp.exists()) {
                temp.delete();
            }
            destFile = new File(sFilesDir + "/" + destFileName);
            File files[] = partsFilesDir.listFiles();
            // Highest part number first, so the oldest log lines come first
            Arrays.sort(files, new Comparator<File>() {
                // The part number is the third dot-separated segment: siplogs.log.3 gives 3, while
                // the main siplogs.log and any name that does not parse give 0.
                private int getFileNumber(File file) {
                    String splittedName[] = file.getName().split("\\.");
                    if (splittedName.length > 2) {
                        try {
                            return Integer.parseInt(splittedName[2]);
                        }
                        catch (Exception e) {
                            return 0;
                        }
                    }
                    return 0;
                }

                @Override
                public int compare(File lhs, File rhs)
                {
                    int lhsNumber = getFileNumber(lhs);
                    int rhsNumber = getFileNumber(rhs);
                    // Sorts in descending order: parts .1, .3 and the main file come out as .3,
                    // .1, main. Rotation gives older parts higher numbers, so the export runs from
                    // oldest to newest.
                    return rhsNumber - lhsNumber;
                }
            });

            destFile.createNewFile();
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                appendFiles(destFile.getAbsolutePath(), file.getAbsolutePath());
            }
        } catch (IOException e) {
            // An IOException while creating or merging yields null instead of a partial file
            // reference.
            destFile = null;
            Logger.printException(TAG, e);
        }

        return destFile;
    }

    /**
     * Copies a part line by line, ending every line with \n. An IOException while copying is
     * caught here, so it ends that part's copy and the merge moves on to the next part.
     */
    static private void appendFiles(String destLogsFile, String partFile) throws IOException
    {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(destLogsFile, true));
            BufferedReader reader = new BufferedReader(new FileReader(partFile));
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.write("\n");
            }
            reader.close();
            writer.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * Reads the whole input into memory and writes its AES encryption or decryption, chosen by
     * cipherMode, to outputFile. The key's default-charset bytes must be 16, 24 or 32 long, or
     * init throws InvalidKeyException, which is printed like every other listed failure.
     */
    static private void fileProcessor(int cipherMode, String key, File inputFile, File outputFile) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(cipherMode, secretKey);

            FileInputStream inputStream = new FileInputStream(inputFile);
            // Buffer size is the file length cast to int; a single read call fills it.
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);

            byte[] outputBytes = cipher.doFinal(inputBytes);

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(outputBytes);

            inputStream.close();
            outputStream.close();

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            ex.printStackTrace();
        }
    }
}
