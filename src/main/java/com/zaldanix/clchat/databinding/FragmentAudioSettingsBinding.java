/*
 * Inflates the fragment_audio_settings layout and holds typed, non-null references to its
 * LinearLayout root and nine child views: a button, three SettingCheckBox controls, a
 * MaterialDivider and four SettingSpinner controls. Both inflate overloads end in bind, which
 * looks up every child by id and only then calls the private constructor, so a built instance has
 * no null field. A layout that lacks any of these ids, or whose root is not a LinearLayout, makes
 * bind throw instead of returning.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.controls.SettingCheckBox;
import com.zaldanix.clchat.controls.SettingSpinner;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentAudioSettingsBinding implements ViewBinding {
  /**
   * Kept as the concrete LinearLayout so getRoot can return it without a cast; bind does the
   * single cast when it builds the instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton buttonPlaySample;

  @NonNull
  public final SettingCheckBox checkListenOnLaunch;

  @NonNull
  public final SettingCheckBox checkListenWhileSpeaking;

  @NonNull
  public final SettingCheckBox checkSaveVolume;

  @NonNull
  public final MaterialDivider dividerVoices;

  @NonNull
  public final SettingSpinner spinnerAutoDisableMic;

  @NonNull
  public final SettingSpinner spinnerVoicePitch;

  @NonNull
  public final SettingSpinner spinnerVoices;

  @NonNull
  public final SettingSpinner spinnerVoicesSpeed;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private FragmentAudioSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton buttonPlaySample, @NonNull SettingCheckBox checkListenOnLaunch,
      @NonNull SettingCheckBox checkListenWhileSpeaking, @NonNull SettingCheckBox checkSaveVolume,
      @NonNull MaterialDivider dividerVoices, @NonNull SettingSpinner spinnerAutoDisableMic,
      @NonNull SettingSpinner spinnerVoicePitch, @NonNull SettingSpinner spinnerVoices,
      @NonNull SettingSpinner spinnerVoicesSpeed) {
    this.rootView = rootView;
    this.buttonPlaySample = buttonPlaySample;
    this.checkListenOnLaunch = checkListenOnLaunch;
    this.checkListenWhileSpeaking = checkListenWhileSpeaking;
    this.checkSaveVolume = checkSaveVolume;
    this.dividerVoices = dividerVoices;
    this.spinnerAutoDisableMic = spinnerAutoDisableMic;
    this.spinnerVoicePitch = spinnerVoicePitch;
    this.spinnerVoices = spinnerVoices;
    this.spinnerVoicesSpeed = spinnerVoicesSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes get no LayoutParams from a parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the call returns the layout's own root rather
    // than parent, while parent still supplies LayoutParams for it; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_audio_settings, parent, false);
    // With attachToParent true, parent must not be null, or addView throws a NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run in field order and stop at the first null; for example, if both
    // checkListenOnLaunch and spinnerVoices are absent, id holds R.id.checkListenOnLaunch and the
    // later ids are never looked up.
    missingId: {
      id = R.id.buttonPlaySample;
      AppCompatButton buttonPlaySample = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlaySample == null) {
        break missingId;
      }

      id = R.id.checkListenOnLaunch;
      SettingCheckBox checkListenOnLaunch = ViewBindings.findChildViewById(rootView, id);
      if (checkListenOnLaunch == null) {
        break missingId;
      }

      id = R.id.checkListenWhileSpeaking;
      SettingCheckBox checkListenWhileSpeaking = ViewBindings.findChildViewById(rootView, id);
      if (checkListenWhileSpeaking == null) {
        break missingId;
      }

      id = R.id.checkSaveVolume;
      SettingCheckBox checkSaveVolume = ViewBindings.findChildViewById(rootView, id);
      if (checkSaveVolume == null) {
        break missingId;
      }

      id = R.id.dividerVoices;
      MaterialDivider dividerVoices = ViewBindings.findChildViewById(rootView, id);
      if (dividerVoices == null) {
        break missingId;
      }

      id = R.id.spinnerAutoDisableMic;
      SettingSpinner spinnerAutoDisableMic = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAutoDisableMic == null) {
        break missingId;
      }

      id = R.id.spinnerVoicePitch;
      SettingSpinner spinnerVoicePitch = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoicePitch == null) {
        break missingId;
      }

      id = R.id.spinnerVoices;
      SettingSpinner spinnerVoices = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoices == null) {
        break missingId;
      }

      id = R.id.spinnerVoicesSpeed;
      SettingSpinner spinnerVoicesSpeed = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoicesSpeed == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new FragmentAudioSettingsBinding((LinearLayout) rootView, buttonPlaySample,
          checkListenOnLaunch, checkListenWhileSpeaking, checkSaveVolume, dividerVoices,
          spinnerAutoDisableMic, spinnerVoicePitch, spinnerVoices, spinnerVoicesSpeed);
    }
    // getResourceName turns the int id into text of the form package:id/entry, for example ending
    // in id/spinnerVoicePitch, so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
