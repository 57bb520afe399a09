package pt.fraunhofer.camera;

import android.media.CameraProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's camera profile, whose JPEG quality levels come from native code that
 * Robolectric lacks: low, medium and high are 60, 80 and 95 for every camera.
 */
@Implements(CameraProfile.class)
public class ShadowCameraProfile {

    @Implementation
    protected static int getJpegEncodingQualityParameter(int cameraId, int quality) {
        return new int[]{60, 80, 95}[quality];
    }
}
