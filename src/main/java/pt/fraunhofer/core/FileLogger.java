package pt.fraunhofer.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.fraunhofer.pandlets.service.BleConfig;

/**
 * Logs to the Android log and, when file logging is enabled, buffers the lines and appends them
 * to a CSV file in the Pandlets folder of the external storage.
 */

public class FileLogger
{
   private static final String TAG         = "b";

   private static String       fileName;
   /**
    * Evaluated once, when the class loads. Later changes to external storage are not picked up.
    */
   private static String       logDir      = Environment.getExternalStorageDirectory()
                                               .toString() + "/Pandlets/";
   private static String       buffer      = "";
   private static boolean      fileReady   = false;

   /**
    * Log debug information if enabled.
    * 
    * @param tag
    *           The section identifier label.
    * @param message
    *           The message text.
    */
   public static void logDebug(String tag, String message)
   {
      // The Android log and the file are controlled by separate flags. Only stackCleanupEnabled
      // decides whether a line reaches the file.
      if (BleConfig.autoDiscover)
      {
         Log.d(tag, message);
      }

      if (BleConfig.stackCleanupEnabled)
      {
         appendLine(tag, message);
      }
   }

   /**
    * Log error information.
    * 
    * @param tag
    *           The section identifier label.
    * @param message
    *           The message text.
    */
   public static void logError(String tag, String message)
   {
      // Errors always go to the Android log, whatever the flags.
      Log.e(tag, message);

      if (BleConfig.stackCleanupEnabled)
      {
         appendLine(tag, message);
      }
   }

   /**
    * Log general information if enabled.
    * 
    * @param tag
    *           The section identifier label.
    * @param message
    *           The message text.
    */
   public static void logInfo(String tag, String message)
   {
      if (BleConfig.autoReconnect)
      {
         Log.i(tag, message);
      }

      if (BleConfig.stackCleanupEnabled)
      {
         appendLine(tag, message);
      }
   }

   /**
    * Log verbose information if enabled.
    * 
    * @param tag
    *           The section identifier label.
    * @param message
    *           The message text.
    */
   public static void logVerbose(String tag, String message)
   {
      if (BleConfig.backgroundScan)
      {
         Log.v(tag, message);
      }

      if (BleConfig.stackCleanupEnabled)
      {
         appendLine(tag, message);
      }
   }

   /**
    * Log warning information if enabled.
    * 
    * @param tag
    *           The section identifier label.
    * @param message
    *           The message text.
    */
   public static void logWarning(String tag, String message)
   {
      if (BleConfig.debugLogging)
      {
         Log.w(tag, message);
      }

      if (BleConfig.stackCleanupEnabled)
      {
         appendLine(tag, message);
      }
   }

   private static void createLogFile()
   {
      // Each time the file is set up it gets a new timestamped name. The timestamp has one-second
      // resolution.
      fileName = "Logger_" + getTimestamp() + "_loge.csv";

      final File dir = new File(logDir);
      // mkdirs is tried only when the folder is missing. On failure fileReady stays false, so the
      // next appended line tries again.
      if (dir.exists() == false && dir.mkdirs() == false)
      {
         fileReady = false;
         Log.e(TAG, "Error creating log folder!");
      }
      else
      {
         fileReady = true;
      }
   }

   /**
    * Unflushed lines are discarded, and the next line starts a new file.
    */
   public static void reset()
   {
      fileName = null;
      buffer = "";
      fileReady = false;
   }

   private static void appendLine(String tag, String message)
   {
      // The line is buffered before the readiness check, so the line that triggers file setup is
      // not lost.
      buffer += getTimestamp() + ";" + tag + ";" + message + "\n";

      if (fileReady == false)
      {
         createLogFile();
         // The first call only sets up the file. Its line waits in the buffer for a later flush.
         return;
      }

      // Lines are written in batches once more than 1024 characters are buffered. Smaller amounts
      // stay in memory until more lines arrive.
      if (buffer.length() > 1024)
      {
         final File logFile = new File(logDir, fileName);
         try
         {
            // Append mode, so successive batches add to the same file.
            final FileOutputStream fos = new FileOutputStream(logFile, true);
            try
            {
               fos.write(buffer.getBytes());
               // The buffer is cleared only after the write succeeded. After a failure it is kept and
               // retried with the next line.
               buffer = "";
            }
            finally
            {
               fos.close();
            }
         }
         catch (final Exception e)
         {
            if (BleConfig.debugLogging)
            {
               Log.w(TAG, e.getMessage());
            }
         }
      }

      // Drop the buffer when it could not be written out
      if (buffer.length() > 10240)
      {
         buffer = "";
      }
   }

   private static String getTimestamp()
   {
      // Locale.UK keeps the digits fixed whatever the device locale. The hyphens avoid colons, so
      // the value can be used in a file name.
      final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.UK);
      final Date date = new Date();
      return formatter.format(date);
   }
}
