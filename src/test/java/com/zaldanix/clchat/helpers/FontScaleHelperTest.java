/*
 * Checks that FontScaleHelper.scaleFont keeps no strong reference to the TextView it scales, so
 * the view can be collected once the test drops its own reference.
 */
package com.zaldanix.clchat.helpers;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontScaleHelperTest {

    @Test
    public void aScaledViewThatIsNoLongerShownIsNotKept() throws InterruptedException {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        FontScaleHelper.scaleFont(view, 150);
        WeakReference<TextView> kept = new WeakReference<>(view);
        view = null;
        // A GC request may not collect at once, so it is repeated up to 50 times with 20 ms
        // pauses, about a second, and stops as soon as the reference clears.
        for (int i = 0; i < 50 && kept.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(kept.get());
    }
}
