package com.zaldanix.clchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.helpers.BaseOption;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests that drive the app from its start. */
public class AppTests {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work may run on the app's threads). */
    public static void waitFor(String sWhat, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out waiting for " + sWhat);
    }

    /** FileProvider keeps the first files folder it saw per authority; each test has its own. */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    public static Fragment currentFragment(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView findText(View root, String sText) {
        if (root instanceof TextView && sText.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), sText);
                if (found != null) return found;
            }
        return null;
    }

    public static void waitForText(MainActivity activity, String sText) {
        waitFor(sText, () -> findText(activity.getWindow().getDecorView(), sText) != null);
    }

    /** Buys the smallest credit pack on the Buy credits screen, as a user would (needs FakePlayBilling). */
    public static void buyCredits(MainActivity activity) {
        activity.findViewById(R.id.buttonLayoutBuyCredits).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("credit packs", () -> { list.measure(0, 0); list.layout(0, 0, 1000, 2000); return list.getChildCount() > 0; });
        double dBefore = App.Prefs.General.getCredits();
        list.getChildAt(0).performClick();
        waitFor("credits", () -> App.Prefs.General.getCredits() > dBefore);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Types the text in the topic's input and taps send. */
    public static void send(MainActivity activity, String sText) {
        ((EditText) activity.findViewById(R.id.editTextSend)).setText(sText);
        activity.findViewById(R.id.buttonSend).performClick();
        idle();
    }

    /** Clicks the row showing this text in the list of the dialog shown last (a context menu, a spinner's choices). */
    public static void clickDialogItem(String sTitle) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog shown");
        ListView list = findListView(dialog.getWindow().getDecorView());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (findText(list.getChildAt(i), sTitle) != null) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        throw new AssertionError("no item " + sTitle);
    }

    private static ListView findListView(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The topic's message bubbles. */
    public static ViewGroup messages(MainActivity activity) {
        return activity.findViewById(R.id.linearLayoutMessages);
    }

    /** Picks the option with this id in a settings spinner, as its drop-down does. */
    public static void choose(MainActivity activity, int iSpinner, long lOption) {
        Spinner spinner = activity.findViewById(iSpinner).findViewById(R.id.spinnerSettingValue);
        for (int i = 0; i < spinner.getCount(); i++)
            if (((BaseOption) spinner.getItemAtPosition(i)).ID == lOption) spinner.setSelection(i);
        idle();
    }

    public static boolean isChecked(MainActivity activity, int iCheck) {
        return ((CheckBox) activity.findViewById(iCheck).findViewById(R.id.checkBoxSettingValue)).isChecked();
    }

    /** A recogniser's results holding this text. */
    public static Bundle results(String sText) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(sText)));
        return bundle;
    }
}
