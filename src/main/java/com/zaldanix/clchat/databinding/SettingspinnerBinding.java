/*
 * Binds the settingspinner layout, a LinearLayout root with a TextView and an AppCompatSpinner, to
 * typed fields. inflate builds the tree and passes its root to bind, which finds both child ids in
 * order and then constructs the object. If a lookup fails, it throws a NullPointerException naming
 * the id.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class SettingspinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view with this id must be an AppCompatSpinner or a subclass; otherwise the assignment from
   * findChildViewById in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatSpinner spinnerSettingValue;

  @NonNull
  public final TextView textViewSettingName;

  private SettingspinnerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatSpinner spinnerSettingValue, @NonNull TextView textViewSettingName) {
    this.rootView = rootView;
    this.spinnerSettingValue = spinnerSettingValue;
    this.textViewSettingName = textViewSettingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingspinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false so inflate returns the layout root, not parent; the root is added by
   * hand only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static SettingspinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settingspinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingspinnerBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // The spinner is checked first, so if both views are absent the message names
      // spinnerSettingValue.
      id = R.id.spinnerSettingValue;
      AppCompatSpinner spinnerSettingValue = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSettingValue == null) {
        break missingId;
      }

      id = R.id.textViewSettingName;
      TextView textViewSettingName = ViewBindings.findChildViewById(rootView, id);
      if (textViewSettingName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, otherwise ClassCastException.
      return new SettingspinnerBinding((LinearLayout) rootView, spinnerSettingValue,
          textViewSettingName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
