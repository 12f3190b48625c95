package ly.persona.sdk.util;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import ly.persona.sdk.PersonaSdk;

public final class FileStore {

  public static File getPopupOffersDir() {
    // mkdirs also creates parent folders. Its result isn't checked, so the returned File may not
    // exist if creation fails.
    File persona = new File(PersonaSdk.getAppContext().getExternalCacheDir(), "/persona/" + "popup_offers" + "/");

    boolean exists = persona.exists();
    if (!exists) {
      persona.mkdirs();
    }

    return persona;
  }

  public static File getWebDir() {

    File folder = new File(PersonaSdk.getAppContext().getExternalCacheDir(), "/persona/" + "web" + "/");

    boolean exists = folder.exists();
    if (!exists) {
      //does not exist
      folder.mkdirs();
    }

    return folder;
  }

  public static String getFileNameFromUrl(String url) {

    return url.substring(url.lastIndexOf("/"), url.length());
  }

  /**
   * Gives 'file:///' url for File path.
   *
   * @param directory file to resolve
   * @return file as url - or null if the file does not exist
   */
  public static String getFileUrl(File directory) {
    String dir = null;

    if (directory.exists()) {
      Uri uri = Uri.fromFile(directory);
      dir = "file://" + uri.getPath();
    }

    return dir;
  }

  public static String getIndexUrl(File directory) {
    // Gives an empty string rather than null when index.html is absent.
    String indexURL = "";

    File indexFile = getIndexFile(directory);

    if (indexFile.exists()) {
      indexURL = getFileUrl(indexFile);
    }

    return indexURL;
  }

  public static File getIndexFile(File directory) {
    return new File(directory, "index.html");
  }

  public static File getVideosDir() {
    File fw = new File(PersonaSdk.getAppContext().getExternalCacheDir(), "/persona/" + "videos" + "/");

    boolean exists = fw.exists();
    if (!exists) {
      //does not exist
      fw.mkdirs();
    }

    return fw;
  }

  public static File getVideoFile(String videoFileName) {

    // Resolves to videos/<name>/<name>, a file inside a folder of the same name; that inner folder
    // isn't created here.
    File fVideo = new File(getVideosDir() + File.separator + videoFileName, videoFileName);

    fVideo.exists();

    return fVideo;
  }

  public static Uri getVideoUri(String videoFileName) {

    File fVideo = getVideoFile(videoFileName);
    return Uri.fromFile(fVideo);

  }

  public static File getNativeDir() {
    File fw = new File(PersonaSdk.getAppContext().getExternalCacheDir(), "/persona/" + "native" + "/");

    boolean exists = fw.exists();
    if (!exists) {
      //does not exist
      fw.mkdirs();
    }

    return fw;
  }

  public static boolean writeTextFile(String text, File dir, String filename) {

    // Passes overwrite true, so the file's old contents are replaced.
    return writeTextFileAppend(text, dir, filename, true);
  }

  /**
   * overwrite true deletes an existing file first; false appends to it.
   */
  public static boolean writeTextFileAppend(String text, File dir, String filename, boolean overwrite) {

    File f = new File(dir, filename);

    if (!dir.exists()) {
      dir.mkdirs();
    }

    return writeTextToFile(text, f, overwrite);
  }

  public static boolean writeTextToFile(String text, File file, boolean overwrite) {

    boolean success = true;

    if (file == null) {
      success = false;
    } else {

      // Deleting first turns the append-mode write below into a full replacement.
      if (file.exists() && overwrite) {
        file.delete();
      }

      if (!file.exists()) {
        try {
          // A false here marks failure, but the write below is still tried.
          success = file.createNewFile();
        } catch (Throwable t) {
          t.printStackTrace();
          success = false;
        }
      }

      try {
        // BufferedWriter for performance, true to set append to file flag
        BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
        buf.append(text);
        // Each write ends with a line separator, so writing "a" and then appending "b" gives a,
        // newline, b, newline.
        buf.newLine();
        buf.close();
      } catch (Throwable t) {
        t.printStackTrace();
        success = false;
      }
    }


    return success;
  }

  public static String readTextFile(File file) {

    String aBuffer = "";

    try {
      FileInputStream fIn = new FileInputStream(file);
      BufferedReader myReader = new BufferedReader(
              new InputStreamReader(fIn));

      String aDataRow = "";

      while ((aDataRow = myReader.readLine()) != null) {
        // Lines are rejoined with \n, and the trim below strips the trailing newline and any edge
        // whitespace. A missing file gives an empty string; an error mid-read returns what was
        // read so far, untrimmed.
        aBuffer += aDataRow + "\n";
      }
      myReader.close();

      aBuffer = aBuffer.trim();
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return aBuffer;
  }

  public static void createDirectories() {
    new File(PersonaSdk.getAppContext().getExternalCacheDir(), "/persona/").mkdirs();
  }

  /**
   * Popup offers are built anew for every show, so none left from an earlier run is used again.
   */
  public static void clearStaleFiles() {
    clearPopupOffers();
  }

  /**
   * Called for the side effect: each getter creates its folder.
   */
  public static void prepareFiles() {
    getPopupOffersDir();
    getWebDir();
    getVideosDir();
    getNativeDir();
  }

  public static void clearWebAndVideoCaches() {

    deleteRecursively(getWebDir());

    deleteRecursively(getVideosDir());
  }

  public static void clearPopupOffers() {

    deleteRecursively(getPopupOffersDir());
  }

  public static void clearNativeFiles() {
    deleteRecursively(getNativeDir());
  }

  /**
   * Children are deleted first because a directory must be empty before delete succeeds. The given
   * folder itself is removed too, and the next call to its getter recreates it.
   */
  public static void deleteRecursively(File fileOrDirectory) {
    if (fileOrDirectory.isDirectory()) {
      for (File child : fileOrDirectory.listFiles()) {
        deleteRecursively(child);
      }
    }

    fileOrDirectory.delete();
  }
}
