/*
 * Binds the settingcheckbox layout, a LinearLayout root with a TextView and a CheckBox, to typed
 * fields. inflate builds the tree and calls bind, which finds both child ids and then constructs
 * the object. If a lookup fails, it throws a NullPointerException naming the first id not found.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class SettingcheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxSettingValue;

  @NonNull
  public final TextView textViewSettingName;

  /**
   * Both arguments have already been found by bind; the constructor only stores them.
   */
  private SettingcheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxSettingValue, @NonNull TextView textViewSettingName) {
    this.rootView = rootView;
    this.checkBoxSettingValue = checkBoxSettingValue;
    this.textViewSettingName = textViewSettingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingcheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Passes attachToRoot false so the layout root, not parent, comes back for bind; parent only
   * lends layout params until the root is added by hand. A true flag needs a non-null parent.
   */
  @NonNull
  public static SettingcheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settingcheckbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingcheckboxBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // checkBoxSettingValue is looked up first, so if both views are absent the error names it.
      id = R.id.checkBoxSettingValue;
      CheckBox checkBoxSettingValue = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSettingValue == null) {
        break missingId;
      }

      id = R.id.textViewSettingName;
      TextView textViewSettingName = ViewBindings.findChildViewById(rootView, id);
      if (textViewSettingName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, otherwise ClassCastException.
      return new SettingcheckboxBinding((LinearLayout) rootView, checkBoxSettingValue,
          textViewSettingName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
