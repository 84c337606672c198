/*
 * Registers shadow camcorder profiles for two cameras and checks
 * CameraHelper.chooseOptimalCamcorderProfile. On camera 0, a request 700 high gets the 720 profile
 * rather than 1080, and an exact 1080 request gets 1080. A 2160 request finds nothing tall enough
 * and returns null, while camera 1 answers from its own 2160 profile only.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.CamcorderProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;

import com.google.android.cameraview.CameraHelper;

/** The profile chosen is the lowest of the camera's profiles at least as tall as asked for. */
@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    @Test
    public void choosesTheNearestTallEnoughProfileOfTheCamera() {
        profile(0, CamcorderProfile.QUALITY_480P, 640, 480);
        profile(0, CamcorderProfile.QUALITY_1080P, 1920, 1080);
        profile(0, CamcorderProfile.QUALITY_720P, 1280, 720);
        profile(1, CamcorderProfile.QUALITY_2160P, 3840, 2160);
        assertEquals(720, CameraHelper.chooseOptimalCamcorderProfile(0, 1280, 700).videoFrameHeight);
        assertEquals(1080, CameraHelper.chooseOptimalCamcorderProfile(0, 1920, 1080).videoFrameHeight);
        assertNull(CameraHelper.chooseOptimalCamcorderProfile(0, 3840, 2160));
        assertEquals(CamcorderProfile.QUALITY_2160P, CameraHelper.chooseOptimalCamcorderProfile(1, 1280, 700).quality);
    }

    private static void profile(int camera, int quality, int width, int height) {
        // Only quality, frame rate 30, width and height are filled in; the other fields stay zero
        // because the asserts read just videoFrameHeight and quality.
        CamcorderProfile profile = ShadowCamcorderProfile.createProfile(0, quality, 0, 0, 0, 30, width, height, 0, 0, 0, 0);
        ShadowCamcorderProfile.addProfile(camera, quality, profile);
    }
}
