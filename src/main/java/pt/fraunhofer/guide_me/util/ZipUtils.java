/*
 * Packs files into one flat zip archive, naming each entry by the file's bare name, and returns
 * the archive or null on failure. Arguments are checked first, and the output name gets ".zip" if
 * it lacks it. Any existing file at that path is deleted, then each input is streamed in 2 KB
 * chunks into its own entry. A failure on any input closes and deletes the partial archive.
 */
package pt.fraunhofer.guide_me.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ZipUtils {

    private static final String TAG = "j";



    public static File zipFiles(File[] filesToCompact, String outputFileName) {
        // Null or empty input throws, whereas later I/O problems are reported by returning null.
        if (filesToCompact == null || outputFileName == null) {
            throw new IllegalArgumentException("zipFile() invoked with null argument(s)");
        }
        if (filesToCompact.length == 0) {
            throw new IllegalArgumentException("No files to compact: filesToCompact is empty.");
        }
        // The check ignores case, so "logs.ZIP" is kept while "logs" becomes "logs.zip";
        // Locale.ENGLISH keeps the lowering stable under locales with special case rules.
        if (!outputFileName.toLowerCase(Locale.ENGLISH).endsWith(".zip")) {
            outputFileName = outputFileName + ".zip";
        }
        File outputFile = new File(outputFileName);
        if (outputFile.exists()) {
            // A failed delete is only logged; opening the FileOutputStream below truncates the
            // file anyway, or fails and returns null.
            if (!outputFile.delete()) { // output file exists, delete it
                AppLog.logErrorWithTag(TAG, "zipFile() unable to delete outputFile.");
            }
        }

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        for (File fToCompact : filesToCompact) {
            try {
                int BUFFER = 2048;
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(fToCompact);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                try {

                    // Entries carry only the file name, so two inputs with the same name from
                    // different folders make putNextEntry throw ZipException, which goes to the
                    // cleanup branch.
                    ZipEntry entry = new ZipEntry(fToCompact.getName());
                    zos.putNextEntry(entry);
                    int count;

                    //write the file to the output stream
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zos.write(data, 0, count);
                    }

                } finally {
                    // Closing origin also closes fi; the entry itself is ended by the next
                    // putNextEntry or by zos.close.
                    origin.close();
                }

            } catch (Exception e) {
                // Any exception, a missing input file included, abandons the whole archive instead
                // of skipping that file.
                AppLog.logDebugWithTag(TAG, "Error creating zip file: " + outputFileName);
                e.printStackTrace();
                try {
                    zos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                outputFile.delete();
                return null;
            }
        }

        // Closing writes the archive's central directory; if that fails the archive is incomplete,
        // so null is returned.
        try {
            //close the zip file
            zos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        // Returned only when closing the archive succeeded.
        return outputFile;
    }
}
