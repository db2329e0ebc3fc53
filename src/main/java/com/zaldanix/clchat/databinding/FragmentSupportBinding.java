/*
 * Wraps the fragment_support layout in an object whose final fields point at its ConstraintLayout
 * root and nine named child views. Both inflate overloads inflate that layout and pass the new
 * tree to bind. Callers can also call bind directly on a tree inflated elsewhere. bind looks up
 * every child by id in a fixed order and calls the private constructor only after all of them are
 * found, so a binding never holds a null field. A tree that lacks one of the ids fails with an
 * exception instead.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.controls.SettingCheckBox;
import com.zaldanix.clchat.controls.SettingClickable;
import com.zaldanix.clchat.controls.SettingSpinner;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentSupportBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SettingCheckBox checkDebugMode;

    @NonNull
    public final SettingCheckBox checkLogging;

    @NonNull
    public final SettingClickable clickAbout;

    @NonNull
    public final SettingClickable clickEmailSupport;

    @NonNull
    public final SettingClickable clickPrivacyPolicy;

    @NonNull
    public final SettingClickable clickReleaseNotes;

    /**
     * The name matches the id R.id.dividierAPIKey that bind resolves for it.
     */
    @NonNull
    public final MaterialDivider dividierAPIKey;

    @NonNull
    public final SettingSpinner spinnerAIType;

    @NonNull
    public final SettingSpinner spinnerAPIKey;

    /**
     * Private, so instances come only from bind, after every argument has been checked for null.
     */
    private FragmentSupportBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull SettingCheckBox checkDebugMode, @NonNull SettingCheckBox checkLogging,
                                   @NonNull SettingClickable clickAbout, @NonNull SettingClickable clickEmailSupport,
                                   @NonNull SettingClickable clickPrivacyPolicy,
                                   @NonNull SettingClickable clickReleaseNotes,
                                   @NonNull MaterialDivider dividierAPIKey, @NonNull SettingSpinner spinnerAIType,
                                   @NonNull SettingSpinner spinnerAPIKey) {
        this.rootView = rootView;
        this.checkDebugMode = checkDebugMode;
        this.checkLogging = checkLogging;
        this.clickAbout = clickAbout;
        this.clickEmailSupport = clickEmailSupport;
        this.clickPrivacyPolicy = clickPrivacyPolicy;
        this.clickReleaseNotes = clickReleaseNotes;
        this.dividierAPIKey = dividierAPIKey;
        this.spinnerAIType = spinnerAIType;
        this.spinnerAPIKey = spinnerAPIKey;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout parameters declared on the root are not applied, and
        // false means the root is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false because true would make inflate return parent instead of
        // the layout's own root, which bind needs; a non-null parent still supplies layout
        // parameters for the root.
        View root = inflater.inflate(R.layout.fragment_support, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent, since addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSupportBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below with the id of the first missing view.
        int id;
        // Lookups run in declaration order, so when several ids are absent only the earliest is
        // reported: checkDebugMode, say, ahead of spinnerAPIKey.
        missingId: {
            id = R.id.checkDebugMode;
            SettingCheckBox checkDebugMode = ViewBindings.findChildViewById(rootView, id);
            if (checkDebugMode == null) {
                break missingId;
            }

            id = R.id.checkLogging;
            SettingCheckBox checkLogging = ViewBindings.findChildViewById(rootView, id);
            if (checkLogging == null) {
                break missingId;
            }

            id = R.id.clickAbout;
            SettingClickable clickAbout = ViewBindings.findChildViewById(rootView, id);
            if (clickAbout == null) {
                break missingId;
            }

            id = R.id.clickEmailSupport;
            SettingClickable clickEmailSupport = ViewBindings.findChildViewById(rootView, id);
            if (clickEmailSupport == null) {
                break missingId;
            }

            id = R.id.clickPrivacyPolicy;
            SettingClickable clickPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (clickPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.clickReleaseNotes;
            SettingClickable clickReleaseNotes = ViewBindings.findChildViewById(rootView, id);
            if (clickReleaseNotes == null) {
                break missingId;
            }

            id = R.id.dividierAPIKey;
            MaterialDivider dividierAPIKey = ViewBindings.findChildViewById(rootView, id);
            if (dividierAPIKey == null) {
                break missingId;
            }

            id = R.id.spinnerAIType;
            SettingSpinner spinnerAIType = ViewBindings.findChildViewById(rootView, id);
            if (spinnerAIType == null) {
                break missingId;
            }

            id = R.id.spinnerAPIKey;
            SettingSpinner spinnerAPIKey = ViewBindings.findChildViewById(rootView, id);
            if (spinnerAPIKey == null) {
                break missingId;
            }

            // The cast requires the bound root to be a ConstraintLayout; any other root type
            // throws ClassCastException here, after all nine lookups have passed.
            return new FragmentSupportBinding((ConstraintLayout) rootView, checkDebugMode,
                    checkLogging, clickAbout, clickEmailSupport, clickPrivacyPolicy, clickReleaseNotes,
                    dividierAPIKey, spinnerAIType, spinnerAPIKey);
        }
        // getResourceName yields "package:id/name", for example
        // "com.zaldanix.clchat:id/checkLogging" when checkDebugMode is found but checkLogging
        // is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // bind never returns null: a caller gets either a fully populated binding or this
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
