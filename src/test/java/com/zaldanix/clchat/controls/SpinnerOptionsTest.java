/*
 * Builds a SettingSpinner and an EditSpinner on a running activity with an empty attribute set,
 * gives each two options through setOptions, then adds a third through addOption and selects it by
 * id. The SettingSpinner must count all three options, and both spinners must report 3 as the
 * selected value once id 3 is chosen.
 */
package com.zaldanix.clchat.controls;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.helpers.BaseOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The labelled spinners take options from setOptions and then from addOption. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerOptionsTest {
    @Test
    public void anOptionAddedAfterSetOptionsJoinsThem() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // An empty attribute set, enough to construct both spinners outside a layout.
            AttributeSet attrs = Robolectric.buildAttributeSet().build();
            List<BaseOption> options = List.of(new BaseOption(1, "One"), new BaseOption(2, "Two"));

            SettingSpinner setting = new SettingSpinner(controller.get(), attrs);
            setting.setOptions(options);
            setting.addOption(new BaseOption(3, "Three"));
            assertEquals(3, setting.getCount());
            setting.setOptionByID(3);
            // Selecting by id 3 must reach the option added after setOptions, not only the
            // original two.
            assertEquals(3, setting.getSelectedLong());

            EditSpinner edit = new EditSpinner(controller.get(), attrs);
            edit.setOptions(options);
            edit.addOption(new BaseOption(3, "Three"));
            edit.setOptionByID(3);
            assertEquals(3, edit.getSelectedLong());
        }
    }
}
