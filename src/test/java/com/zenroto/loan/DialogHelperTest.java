/*
 * Checks that DialogHelper keeps one progress dialog for all requests in flight. Repeated shows
 * reuse the dialog already up, each dismiss undoes one show, and only the last dismiss closes it.
 * After the count is back to zero, an extra dismiss still lets the next show open a new dialog
 * that a single dismiss closes. The second test covers a dialog closed by tapping its background
 * and one left behind when its activity is destroyed; in both cases the next show and dismiss pair
 * works on its own.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.talrolor.common.lib.base.DialogHelper;

/** Requests in flight share one progress dialog; it closes with the last of them. */
public class DialogHelperTest extends AppTestBase {

    @Test
    public void progressDialogClosesWithTheLastRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showProgressDialog(activity);
        Dialog shared = ShadowDialog.getLatestDialog();
        DialogHelper.showProgressDialog(activity);
        // The second show returns the dialog already on screen instead of stacking another.
        assertSame(shared, ShadowDialog.getLatestDialog());
        DialogHelper.dismissProgressDialog();
        // Two shows need two dismisses, so after the first one the dialog is still up.
        assertTrue(shared.isShowing());
        DialogHelper.dismissProgressDialog();
        assertFalse(shared.isShowing());

        // A dismiss with nothing in flight; the show after it must still open a fresh dialog that
        // one dismiss closes.
        DialogHelper.dismissProgressDialog();
        DialogHelper.showProgressDialog(activity);
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(shared, next);
        DialogHelper.dismissProgressDialog();
        assertFalse(next.isShowing());
    }

    @Test
    public void aDialogClosedByHandOrLeftByAnEndedScreenDoesNotBlockTheNext() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DialogHelper.showProgressDialog(first.get());
        Dialog tapped = ShadowDialog.getLatestDialog();
        // The tap on the background closes the dialog while its request is still counted; the
        // dismiss that follows must leave the count so the next dialog closes with one dismiss.
        tapped.findViewById(R.id.progress_dialog_bg).performClick();
        assertFalse(tapped.isShowing());
        DialogHelper.dismissProgressDialog();
        DialogHelper.showProgressDialog(first.get());
        Dialog next = ShadowDialog.getLatestDialog();
        DialogHelper.dismissProgressDialog();
        assertFalse(next.isShowing());

        // the first screen ends with two requests in flight; the next screen's dialog is its own
        DialogHelper.showProgressDialog(first.get());
        DialogHelper.showProgressDialog(first.get());
        Dialog left = ShadowDialog.getLatestDialog();
        // Destroying the activity leaves two shows unmatched; if that count carried over, the
        // single dismiss below would not close own.
        first.pause().stop().destroy();
        DialogHelper.showProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        Dialog own = ShadowDialog.getLatestDialog();
        assertNotSame(left, own);
        DialogHelper.dismissProgressDialog();
        assertFalse(own.isShowing());
    }
}
