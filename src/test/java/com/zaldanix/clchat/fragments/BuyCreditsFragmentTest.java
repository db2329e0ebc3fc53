/*
 * Buys credits through the billing flow and checks the balance it leaves, using a test-only
 * billing shadow in one test and the unshadowed billing library in the other. Each test opens the
 * Buy credits screen from the drawer, lays out its pack list by hand, and reads the credits from
 * App.Prefs.General.
 */
package com.zaldanix.clchat.fragments;

import static com.zaldanix.clchat.AppTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.FakePlayBilling;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BuyCreditsFragmentTest {
    // Billing pays (test-only shadow): the packs are listed, a tapped pack is bought, consumed and credited
    @Test
    @Config(shadows = FakePlayBilling.ShadowBuilder.class)
    public void aPurchasedPackAddsItsCredits() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The balance and the consumed count are read before the purchase, so the checks below
            // compare against these starting values rather than assume zero.
            double dBefore = App.Prefs.General.getCredits();
            int iConsumed = FakePlayBilling.consumed.size();
            activity.findViewById(R.id.buttonLayoutBuyCredits).performClick();
            idle();
            RecyclerView list = activity.findViewById(R.id.list);
            // RecyclerView adds its rows only during layout, so each poll measures and lays the
            // list out before asking for its adapter.
            waitFor("credit packs", () -> { list.measure(0, 0); list.layout(0, 0, 1000, 2000); return list.getAdapter() != null; });
            assertEquals(3, list.getAdapter().getItemCount());
            // A pack has no context menu: a long press shows none
            assertFalse(list.getChildAt(0).performLongClick());
            list.getChildAt(0).performClick();
            // "%1" is replaced with the grouped figure, so the message for this pack reads "...
            // 50,000 ...", matching the 50,000 added to the balance below.
            waitForText(activity, activity.getString(R.string.purchased_credits).replace("%1", "50,000"));
            assertEquals(dBefore + 50000, App.Prefs.General.getCredits(), 0.1);
            assertTrue(App.Prefs.General.hasPurchases());
            // One consume call per purchase is expected: the shadow's list grows by exactly one.
            assertEquals(iConsumed + 1, FakePlayBilling.consumed.size());
        }
    }

    // The real billing library answers "billing unavailable": no packs, no credits
    @Test
    public void unpaidBillingAddsNoCredits() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.buttonLayoutBuyCredits).performClick();
            idle();
            RecyclerView list = activity.findViewById(R.id.list);
            assertNotNull(list);
            // With no packs the adapter may never be set, so a null adapter counts as zero rows.
            assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
            assertEquals(0, App.Prefs.General.getCredits(), 0.1);
        }
    }
}
