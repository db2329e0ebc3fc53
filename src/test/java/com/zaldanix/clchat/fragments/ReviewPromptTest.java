/*
 * Checks when the rate-the-app prompt appears by starting MainActivity again and again under
 * Robolectric, after setting the launch count, first-launch time and last-prompt time directly in
 * App.Prefs.General. These preferences persist across the starts within the test, so the steps
 * must run in order: nine launches, then ten with "No" and the suggestions mail, then the one-week
 * gap, then "Yes". launchAndGetPrompt starts and closes an activity and reports only a dialog
 * newer than the one already showing. prompt and message read the live dialog while a controller
 * is still open.
 */
package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The rate-the-app prompt on the topic screen at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    /**
     * One day in milliseconds, used to move stored times backwards; for example 30 * DAY is
     * 2,592,000,000 ms.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    // J18: not before 10 launches; then "No" leads to a suggestions mail, not again within a week, and after a week "Yes" opens the store page, never again after
    @Test
    public void afterEnoughLaunchesAndDaysThePromptOffersTheStorePageOrASuggestionsMail() {
        // The launches and first launch time the app counts at each start (App.initialize)
        App.Prefs.General.setInitialLaunchTime(System.currentTimeMillis() - 30 * DAY);
        // Nine launches with a first launch 30 days old still gives no prompt, so the launch count
        // alone holds it back here.
        App.Prefs.General.setLaunchCount(9);
        // Launch nine shows nothing, and the next test step relies on the count being set
        // explicitly to 10.
        assertNull(launchAndGetPrompt());

        // At ten the same start shows the prompt; the controller stays open so its buttons can be
        // pressed on the live activity.
        App.Prefs.General.setLaunchCount(10);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            AlertDialog prompt = prompt();
            // The expected text is the prompt string with its %1 placeholder replaced by the app's
            // name.
            assertEquals(activity.getString(R.string.leave_a_review_prompt).replace("%1", activity.getString(R.string.app_name)), message(prompt));
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // idle runs the work posted by the click, so the follow-up dialog exists before prompt
            // reads it.
            idle();
            AlertDialog better = prompt();
            assertEquals(activity.getString(R.string.can_you_tell_us_what_would_make_it_better), message(better));
            better.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(Uri.parse("mailto:"), mail.getData());
            assertArrayEquals(new String[] { "support@officeapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(activity.getString(R.string.app_name) + " Suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        // Answering "No" and sending the mail does not count as a review.
        assertFalse(App.Prefs.General.hasLeftReview());
        // The prompt time stored by the answer above keeps this start silent.
        assertNull(launchAndGetPrompt());   // asked less than a week ago

        // Moving the stored prompt time back 8 days passes the one-week gap, so the next start
        // asks again.
        App.Prefs.General.setLastReviewDialogPromptTime(App.Prefs.General.getLastReviewDialogPromptTime() - 8 * DAY);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=com.zaldanix.clchat"), store.getData());
        }
        // Choosing "Yes" marks the review as left.
        assertTrue(App.Prefs.General.hasLeftReview());
        // The time is moved back again so that the null below can come only from hasLeftReview and
        // not from the weekly gap.
        App.Prefs.General.setLastReviewDialogPromptTime(App.Prefs.General.getLastReviewDialogPromptTime() - 8 * DAY);
        assertNull(launchAndGetPrompt());   // a review was left
    }

    // Starts the app and returns the prompt it shows, or null
    private static AlertDialog launchAndGetPrompt() {
        // The dialog from before the start is remembered, so a dialog left over from an earlier
        // start is not taken for a new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The result is null unless a new dialog is showing; the cast assumes any such dialog
            // is the AlertDialog prompt.
            return dialog != before && dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
        }
    }

    private static AlertDialog prompt() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test instead of returning null when no AlertDialog is showing.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        // Reads the platform's message view, which holds the dialog's body text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
