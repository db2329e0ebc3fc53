/*
 * Opens the account settings screen through the drawer in setUp, against a loopback AccountServer,
 * then drives the login form with an email and a password. An unknown user brings a user_not_found
 * dialog whose positive button creates the account; a second login succeeds and fills the public
 * id, which must match the stored preference; a wrong password brings the dialog again, and
 * creating the existing user fails. Server answers arrive from a worker thread, so waitForDialog
 * polls the looper and the latest dialog, and waitForText passes the string's text to AppTests.
 * tearDown closes the controller before stopping the server.
 */
package com.zaldanix.clchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.AppTests;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login and create-user on the Account settings screen as the drawer opens it, against the
 * loopback AccountServer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFragmentTest {
    /**
     * Loopback account server that holds the users created during the test.
     */
    private AccountServer Server;
    private ActivityController<MainActivity> Controller;
    private MainActivity Activity;

    @Before
    public void setUp() throws Exception {
        Server = AccountServer.start();
        Controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity = Controller.get();
        // The looper is idled before the drawer click so the view it clicks is ready, and again
        // after it so the account screen is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Activity.findViewById(R.id.buttonLayoutAccountSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Controller.close();
        Server.stop();
    }

    @Test
    public void unknownUserIsCreatedThenLogsInAndGetsAPublicID() throws Exception {
        EditText editPublicID = Activity.findViewById(R.id.editTextPublicID);
        login("ann@example.com", "secret");
        // Passing null accepts any showing dialog, since none has appeared yet.
        AlertDialog dialog = waitForDialog(null);
        assertEquals(Activity.getString(R.string.user_not_found), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(R.string.user_created);
        // Creating the user leaves the public id empty; only a successful login fills it.
        assertEquals("", editPublicID.getText().toString());

        login("ann@example.com", "secret");
        waitForText(R.string.login_successful);
        String sPublicID = editPublicID.getText().toString();
        assertFalse(sPublicID.isEmpty());
        assertEquals(sPublicID, App.Prefs.General.getAccountPublicID());

        // A wrong password is not let in, and creating the user again fails
        login("ann@example.com", "wrong");
        // The earlier dialog is passed so it is not mistaken for the new one.
        dialog = waitForDialog(dialog);
        assertEquals(Activity.getString(R.string.user_not_found), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user already exists, so creating it again must report failure.
        waitForText(R.string.failed_to_create_user);
    }

    private void login(String sEmail, String sPassword) {
        ((EditText) Activity.findViewById(R.id.editTextEmail)).setText(sEmail);
        ((EditText) Activity.findViewById(R.id.editTextPassword)).setText(sPassword);
        Activity.findViewById(R.id.buttonLogin).performClick();
    }

    // A new dialog (not previous) once the worker thread has answered
    private AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        // Up to 500 tries with 10 ms sleeps, about five seconds in all, for the worker thread to
        // answer.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // isShowing rules out a dialog that has already been dismissed.
            if (dialog != null && dialog != previous && dialog.isShowing()) return dialog;
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private void waitForText(int iText) {
        // Resolves the string resource to its text, then waits on AppTests until the activity
        // shows it.
        AppTests.waitForText(Activity, Activity.getString(iText));
    }
}
