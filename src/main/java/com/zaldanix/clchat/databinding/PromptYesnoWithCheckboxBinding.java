/*
 * Gives typed access to the views of the prompt_yesno_with_checkbox layout: a LinearLayout root
 * holding two text views, a checkbox, two buttons and two inner LinearLayouts. inflate builds the
 * tree and passes its root to bind, which finds seven child ids in order and only then calls the
 * private constructor. The first id not found ends binding with a NullPointerException that names
 * it.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class PromptYesnoWithCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is found under rootView by the R.id of the same name and is non-null once
   * the object exists.
   */
  @NonNull
  public final LinearLayout LinearLayoutTitle;

  @NonNull
  public final TextView TextViewTitle;

  @NonNull
  public final Button buttonNo;

  @NonNull
  public final Button buttonYes;

  @NonNull
  public final CheckBox checkBoxCheckbox;

  @NonNull
  public final LinearLayout linearLayoutButtons;

  @NonNull
  public final TextView textViewPrompt;

  /**
   * Stores references only. buttonNo and buttonYes share a type, as do the two LinearLayouts and
   * the two TextViews, so the argument order in bind must match this list exactly.
   */
  private PromptYesnoWithCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayoutTitle, @NonNull TextView TextViewTitle,
      @NonNull Button buttonNo, @NonNull Button buttonYes, @NonNull CheckBox checkBoxCheckbox,
      @NonNull LinearLayout linearLayoutButtons, @NonNull TextView textViewPrompt) {
    this.rootView = rootView;
    this.LinearLayoutTitle = LinearLayoutTitle;
    this.TextViewTitle = TextViewTitle;
    this.buttonNo = buttonNo;
    this.buttonYes = buttonYes;
    this.checkBoxCheckbox = checkBoxCheckbox;
    this.linearLayoutButtons = linearLayoutButtons;
    this.textViewPrompt = textViewPrompt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptYesnoWithCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither given layout params nor attached; the caller adds
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false, so inflate returns the layout root for bind while parent still
   * supplies layout params; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static PromptYesnoWithCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.prompt_yesno_with_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptYesnoWithCheckboxBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // id is set before each search so that a break leaves the id of the view not found; when
      // several are absent, the order here decides which one is reported.
      id = R.id.LinearLayoutTitle;
      LinearLayout LinearLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayoutTitle == null) {
        break missingId;
      }

      id = R.id.TextViewTitle;
      TextView TextViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (TextViewTitle == null) {
        break missingId;
      }

      id = R.id.buttonNo;
      Button buttonNo = ViewBindings.findChildViewById(rootView, id);
      if (buttonNo == null) {
        break missingId;
      }

      id = R.id.buttonYes;
      Button buttonYes = ViewBindings.findChildViewById(rootView, id);
      if (buttonYes == null) {
        break missingId;
      }

      id = R.id.checkBoxCheckbox;
      CheckBox checkBoxCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxCheckbox == null) {
        break missingId;
      }

      id = R.id.linearLayoutButtons;
      LinearLayout linearLayoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtons == null) {
        break missingId;
      }

      id = R.id.textViewPrompt;
      TextView textViewPrompt = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrompt == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise it throws
      // ClassCastException.
      return new PromptYesnoWithCheckboxBinding((LinearLayout) rootView, LinearLayoutTitle,
          TextViewTitle, buttonNo, buttonYes, checkBoxCheckbox, linearLayoutButtons, textViewPrompt);
    }
    // Turns the numeric id into its resource name, so if buttonYes is not found the message ends
    // in :id/buttonYes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
