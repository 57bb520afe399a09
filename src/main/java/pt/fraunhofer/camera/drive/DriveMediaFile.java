/*
 * Describes one pending Drive operation on a local file, serializable so it can travel in an
 * intent extra and wait in a queue between attempts. New instances default to a save; remove and
 * rename are chosen through setOperationType, and a rename also needs a new name. Equality and
 * hashing use only the path and mime type, so two entries for the same file match whatever their
 * operation, new name or retry count.
 */
package pt.fraunhofer.camera.drive;

import java.io.Serializable;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class DriveMediaFile implements Serializable {

  public static final int OPERATION_SAVE_FILE = 1;
  public static final int OPERATION_REMOVE_FILE = 2;
  public static final int OPERATION_RENAME_FILE = 3;
  private static final String TAG = DriveMediaFile.class.getSimpleName();
  private static final long serialVersionUID = 1L;

  private String mFilePath;
  private String mMimeType;
  private int mOperationType;
  private String mNewName;
  private int mRetryCounter;

  public DriveMediaFile(String filePath, String mimeType) {
    mFilePath = filePath;
    mMimeType = mimeType;
    mOperationType = OPERATION_SAVE_FILE;
    mRetryCounter = 0;
  }

  /**
   * The operation type stays OPERATION_SAVE_FILE; OPERATION_RENAME_FILE must still be set for the
   * new name to be used.
   */
  public DriveMediaFile(String filePath, String mimeType, String newName) {
    this(filePath, mimeType);
    mNewName = newName;
  }

  /**
   * @return the mMimeType
   */
  public String getMimeType() {
    return mMimeType;
  }

  /**
   * @param mimeType the mMimeType to set
   */
  public void setMimeType(String mimeType) {
    mMimeType = mimeType;
  }

  /**
   * @return the mFilePath
   */
  public String getFilePath() {
    return mFilePath;
  }

  /**
   * @param filePath the mFilePath to set
   */
  public void setFilePath(String filePath) {
    mFilePath = filePath;
  }

  public String getNewName() {
    return mNewName;
  }

  public void setNewName(String newName) {
    mNewName = newName;
  }

  /**
   * Returns the text after the last '/', or the whole path when it has none: "/a/b/c.jpg" gives
   * "c.jpg". A null path throws inside the try, so after logging the result is "".
   */
  public String getFileName() {
    String fileName = "";
    try {
      int lastPathSeparatorIndex = mFilePath.lastIndexOf('/');
      if (lastPathSeparatorIndex < 0) {
        fileName = mFilePath;
      } else {
        fileName = mFilePath.substring(lastPathSeparatorIndex + 1, mFilePath.length());
      }
    } catch (Exception e) {
      AppLog.logErrorWithTag(TAG, e.getMessage());
    }
    return fileName;
  }

  public int getOperationType() {
    return mOperationType;
  }

  public void setOperationType(int operationType) {
    mOperationType = operationType;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof DriveMediaFile)) {
      return false;
    }

    DriveMediaFile otherFile = (DriveMediaFile) obj;
    return (mFilePath != null ? mFilePath.equals(otherFile.getFilePath()) : otherFile.getFilePath() == null)
        && (mMimeType != null ? mMimeType.equals(otherFile.getMimeType()) : otherFile.getMimeType() == null);
  }

  @Override
  public int hashCode() {
    int hash = mFilePath != null ? mFilePath.hashCode() : 0;
    hash = 31 * hash + (mMimeType != null ? mMimeType.hashCode() : 0);

    return hash;
  }

  public int getRetryCounter() {
    return mRetryCounter;
  }

  public void incrementRetryCounter() {
    mRetryCounter++;
  }

}
