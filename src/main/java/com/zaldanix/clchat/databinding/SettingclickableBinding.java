/*
 * Binds the settingclickable layout, a LinearLayout root with one TextView, to a typed field.
 * inflate builds the tree, and bind checks that single child before the private constructor runs.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class SettingclickableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewSettingName;

  private SettingclickableBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewSettingName) {
    this.rootView = rootView;
    this.textViewSettingName = textViewSettingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingclickableBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false so inflate returns the layout root for bind while parent supplies
   * layout params; attachToParent true with a null parent throws at addView.
   */
  @NonNull
  public static SettingclickableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settingclickable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingclickableBinding bind(@NonNull View rootView) {
    // With one child to find, the check is inline rather than in a labeled block; the message has
    // the same form, ending in :id/textViewSettingName.
    int id = R.id.textViewSettingName;
    TextView textViewSettingName = ViewBindings.findChildViewById(rootView, id);
    if (textViewSettingName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a LinearLayout.
    return new SettingclickableBinding((LinearLayout) rootView, textViewSettingName);
  }
}
