/*
 * Base class for settings screens: subclasses copy preferences into the views in loadSettings,
 * which runs when the view is created and again after state restore, and write them back in
 * saveSettings on every pause, after which App.Prefs persists them in the background.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.View;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.helpers.Log;

public class BaseSettingsFragment extends BaseFragment {
    /**
     * False while the first loadSettings runs and true afterwards.
     */
    protected boolean IsLoaded = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadSettings();

        IsLoaded = true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after restored view state is applied, so reloading here overwrites restored widget
        // values with the stored preferences.
        loadSettings();
    }

    @Override
    public void onPause() {
        super.onPause();

        saveSettings();

        App.Prefs.saveInBackground();
    }

    protected void loadSettings() {
        Log.d(TAG, "loadSettings()");
    }

    protected void saveSettings() {
        Log.d(TAG, "saveSettings()");
    }
}
