/*
 * Chooses a camera id from a requested lens facing by reading the LENS_FACING characteristic of
 * the opposite fixed id, and writes a buffered image to a file. pickCameraId returns null when no
 * rule matches or a DoNotDisturbException is caught. writeImageToFile closes its stream on every
 * path and turns I/O failures into ImageSaveException.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class CameraHelper {
  public static String pickCameraId(CameraLookup cameraManager, Integer lensFacing) {
    if (lensFacing != null) {
      try {
        // Facing 1 inspects camera "0" and returns "1" only if camera "0" reports facing 1; e.g.
        // requesting 1 while camera "0" reports 0 falls through to null.
        if (lensFacing.intValue() == 1) {
          CameraIdValidator.validate("0");
          CameraInfoSource characteristics = CameraLookup.getCharacteristics(cameraManager, "0");
          CameraCharacteristics.Key<Integer> lensFacingKey =
              CameraCharacteristics.LENS_FACING;
          Integer orientation = (Integer) ((CameraInfo) characteristics).get(lensFacingKey);
          if (orientation != null && orientation.intValue() == 1) {
            return "1";
          }
        } else if (lensFacing.intValue() == 0) {
          CameraIdValidator.validate("1");
          CameraInfoSource characteristics2 = CameraLookup.getCharacteristics(cameraManager, "1");
          CameraCharacteristics.Key<Integer> lensFacingKey =
              CameraCharacteristics.LENS_FACING;

          Integer orientation = (Integer) ((CameraInfo) characteristics2).get(lensFacingKey);
          if (orientation != null && orientation.intValue() == 0) {
            return "0";
          }
        }
      } catch (DoNotDisturbException e) {
        // Logs at error priority only if the tag is loggable, and the method still returns null.
        if (LogUtil.isLoggable(6, "CXCP")) {
          Log.e(
              "CXCP",
              "Received Do Not Disturb exception while deciding camera id to"
                  + " skip. Please turn off Do Not Disturb mode");
        }
      }
    }
    return null;
  }

  /**
   * Writes an image to a file and returns the path of the file.
   *
   * @throws ImageSaveException If writing the image to a file fails.
   */
  public static final String writeImageToFile(
      File directory, ByteArrayOutputStream data, String filename) {
    try {
      String pathToFile = PathUtil.buildPath(directory, filename);
      FileOutputStream out = new FileOutputStream(pathToFile);
      try {
        data.writeTo(out);
      } catch (Throwable throwable) {
        // closes the stream, keeping the original failure
        CloseableUtil.closeFinally(out, throwable);
        // An IOException from writeTo is rethrown here and then wrapped by the outer catch. Other
        // throwables propagate unchanged once the stream is closed.
        throw throwable;
      }
      out.close();
      return pathToFile;
    } catch (IOException exception) {
      throw new ImageSaveException(
          TextUtil.concat("Writing image has failed: ", exception.getMessage()), null);
    }
  }
}
