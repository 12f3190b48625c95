/*
 * A static logger that writes to logcat when logging is enabled, and appends timestamped lines to
 * a file in the app's external cache directory when file logging is enabled. The two switches are
 * independent. Most methods log under the tag "Personaly" and fold any key into the message text.
 * Debug output goes through debugChunked, which logs each line in pieces of bounded length.
 */
package ly.persona.sdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ly.persona.sdk.util.DeviceUtils;

final class PersonaLogger {

  private static String defaultLogTag = "Personaly";
  private static String defaultLogFileName = "PersonaLog.txt";

  private static boolean isEnabled = false;
  private static boolean isFileLoggingEnabled = false;

  public static void setLogging(boolean enabled) {
    // This line always prints, even when logging is being turned off.
    Log.i("PersonaSdkLog", "enableLogging: " + enabled);
    isEnabled = enabled;
  }

  public static void setFileLogging(boolean enabled) {
    isFileLoggingEnabled = enabled;
  }

  public static void info(String message) {
    info(defaultLogTag, message);
  }

  public static void info(String key, String message) {
    if (isEnabled) {
      // The key becomes part of the text. For example, info("Ads", "loaded") logs "Ads - loaded"
      // under the tag Personaly.
      Log.i(defaultLogTag, key + " - " + message);
    }

    if (isFileLoggingEnabled) {
      writeToFile(defaultLogTag, key + " - " + message, false);
    }
  }

  /**
   * The file copy is written here once; logcat gets the message directly.
   */
  public static void error(String message) {
    if (isEnabled) {
      Log.e(defaultLogTag, message);
    }

    if (isFileLoggingEnabled) {
      writeToFile(defaultLogTag, message, false);
    }
  }

  public static void error(Throwable throwable) {
    // Goes to logcat whatever the enabled flag says, and never to the file.
    Log.e(defaultLogTag, throwable.getMessage(), throwable);
  }

  public static void error(String message, Throwable throwable) {
    error(defaultLogTag, message, throwable);
  }

  public static void error(String prefix, String message, Throwable throwable) {
    if (isEnabled) {
      // Here the prefix is the logcat tag. The file line instead uses the default tag and puts the
      // prefix in front of the message.
      Log.e(prefix, message, throwable);
    }

    if (isFileLoggingEnabled) {
      writeToFile(defaultLogTag, prefix + " - " + message, false);
    }
  }

  public static void error(String key, String message) {
    if (isEnabled) {
      Log.e(defaultLogTag, key + " - " + message);
    }

    if (isFileLoggingEnabled) {
      writeToFile(defaultLogTag, key + " - " + message, false);
    }
  }

  public static void warn(String message) {
    if (isEnabled) {
      Log.w(defaultLogTag, message);
    }

    if (isFileLoggingEnabled) {
      writeToFile(defaultLogTag, message, false);
    }
  }

  public static void debug(String message) {
    if (isEnabled) {
      // Debug lines reach the file only when logcat logging is also enabled, because debugChunked
      // is only reached then.
      debugChunked(defaultLogTag, message);
    }
  }

  public static void debug(String key, String message) {
    if (isEnabled) {
      debugChunked(defaultLogTag, key + " - " + message);
    }
  }

  // Logs the message line by line, splitting long lines into chunks of at most 4000 characters
  public static void debugChunked(final String key, final String message) {
    int start;
    int len = message.length();
    int next;
    int eol;
    // For each line, the inner loop logs pieces of at most 4000 characters. start then sits on the
    // newline, and start++ steps past it. A 9000-character line logs 0–4000, 4000–8000 and
    // 8000–9000. A blank line logs one entry with an empty piece. An empty message logs nothing.
    for (start = 0; start < len; start++) {
      eol = message.indexOf('\n', start);
      next = eol == -1 ? len : eol;
      do {
        int end = Math.min(next, start + 4000);
        String localKey = key + " - " + message.substring(start, end);
        // This always uses the default tag and doesn't check the enabled flag, so testLog's "TEST
        // MODE" shows only in the text and logs in debug mode even when logging is off.
        Log.d(defaultLogTag, localKey);

        if (isFileLoggingEnabled) {
          writeToFile(defaultLogTag, localKey, false);
        }

        start = end;
      } while (start < next);
    }
  }

  public static void testLog(boolean debugMode, String message) {
    if (debugMode) {
      debugChunked("TEST MODE", message);
    }
  }

  public static void writeToFile(String key, String textToAppend, boolean cleanFirst) {

    BufferedWriter writer = null;
    try {
      final String currentDate = DeviceUtils.getCurrentTime();
      // Each entry ends with "\n" and is then followed by newLine(), so entries are separated by a
      // blank line.
      final String fullText = "[" + currentDate + "] " + key + ": " + textToAppend + "\n";

      File fileDir = new File(getLogDirectory());
      File logFile = new File(fileDir + File.separator + defaultLogFileName);

      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }

      // cleanFirst deletes the existing log before writing, and every caller shown passes false.
      if (logFile.exists() && cleanFirst) {
        logFile.delete();
      }

      if (!logFile.exists()) {
        try {
          logFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // true to append to the file
      writer = new BufferedWriter(new FileWriter(logFile, true));
      writer.append(fullText);
      writer.newLine();
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      try {
        if (writer != null) {
          // Closing flushes the buffered text to the file.
          writer.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private static String getLogDirectory() {
    final Context context = PersonaSdk.getAppContext();
    // getExternalCacheDir returns null when shared storage is unavailable. The resulting exception
    // is caught in writeToFile, so that entry is skipped.
    return context.getExternalCacheDir().toString();
  }

}
