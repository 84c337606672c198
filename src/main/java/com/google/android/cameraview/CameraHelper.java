/*
 * Picks, for one camera, the camcorder profile with the smallest frame height that still reaches
 * the requested height, or null if no profile does.
 */
package com.google.android.cameraview;

import android.media.CamcorderProfile;

public class CameraHelper {
    public static CamcorderProfile chooseOptimalCamcorderProfile(int cameraId, int width, int height) {
        int index = -1;
        int diff = Integer.MAX_VALUE;
        for (int profileIndex = CamcorderProfile.QUALITY_LOW; profileIndex <= CamcorderProfile.QUALITY_2160P; ++profileIndex) {
            if (CamcorderProfile.hasProfile(cameraId, profileIndex)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, profileIndex);
                if (profile.videoFrameHeight >= height) {
                    int _diff = Math.abs(profile.videoFrameHeight - height);
                    // A strict comparison keeps the earlier quality on ties. With height 720 and
                    // profiles of 480, 720 and 1080, the 480 profile is skipped and 720 wins with
                    // diff 0.
                    if (_diff < diff) {

                        index = profileIndex;
                        diff = _diff;
                    }
                }
            }
        }
        return index >= 0 ? CamcorderProfile.get(cameraId, index) : null;
    }
}
