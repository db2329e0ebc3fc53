/*
 * Inflates fragment_commands_edit and gives typed access to its ConstraintLayout root and nine
 * child views: a CheckBox, five EditText fields, a LinearLayout, an EditSpinner and a TextView.
 * The one-argument inflate delegates to the three-argument form, which inflates, optionally
 * attaches, and passes the root to bind. bind resolves the nine ids in a fixed order and builds
 * the instance only once all are found, so code holding a binding can use any field without null
 * checks.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.controls.EditSpinner;

public final class FragmentCommandsEditBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout so getRoot needs no cast; the narrowing happens once, in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkShowCommand;

  @NonNull
  public final EditText editTextCommand;

  @NonNull
  public final EditText editTextName;

  @NonNull
  public final EditText editTextQuestion1;

  @NonNull
  public final EditText editTextQuestion2;

  @NonNull
  public final EditText editTextQuestion3;

  @NonNull
  public final LinearLayout layoutInstructions;

  @NonNull
  public final EditSpinner spinnerAISource;

  @NonNull
  public final TextView textCategory;

  /**
   * Only bind calls this, and only after each argument was found non-null.
   */
  private FragmentCommandsEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkShowCommand, @NonNull EditText editTextCommand,
      @NonNull EditText editTextName, @NonNull EditText editTextQuestion1,
      @NonNull EditText editTextQuestion2, @NonNull EditText editTextQuestion3,
      @NonNull LinearLayout layoutInstructions, @NonNull EditSpinner spinnerAISource,
      @NonNull TextView textCategory) {
    this.rootView = rootView;
    this.checkShowCommand = checkShowCommand;
    this.editTextCommand = editTextCommand;
    this.editTextName = editTextName;
    this.editTextQuestion1 = editTextQuestion1;
    this.editTextQuestion2 = editTextQuestion2;
    this.editTextQuestion3 = editTextQuestion3;
    this.layoutInstructions = layoutInstructions;
    this.spinnerAISource = spinnerAISource;
    this.textCategory = textCategory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommandsEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes are not turned into LayoutParams, and the view
    // is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommandsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root, not parent; this lets bind receive
    // the right view even when attaching.
    View root = inflater.inflate(R.layout.fragment_commands_edit, parent, false);
    // Needs a non-null parent when true, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommandsEditBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The nine lookups follow field order from checkShowCommand to textCategory; e.g. with
    // editTextQuestion2 absent, id is R.id.editTextQuestion2 at exit and spinnerAISource is never
    // searched for.
    missingId: {
      id = R.id.checkShowCommand;
      CheckBox checkShowCommand = ViewBindings.findChildViewById(rootView, id);
      if (checkShowCommand == null) {
        break missingId;
      }

      id = R.id.editTextCommand;
      EditText editTextCommand = ViewBindings.findChildViewById(rootView, id);
      if (editTextCommand == null) {
        break missingId;
      }

      id = R.id.editTextName;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.editTextQuestion1;
      EditText editTextQuestion1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion1 == null) {
        break missingId;
      }

      id = R.id.editTextQuestion2;
      EditText editTextQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion2 == null) {
        break missingId;
      }

      id = R.id.editTextQuestion3;
      EditText editTextQuestion3 = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion3 == null) {
        break missingId;
      }

      id = R.id.layoutInstructions;
      LinearLayout layoutInstructions = ViewBindings.findChildViewById(rootView, id);
      if (layoutInstructions == null) {
        break missingId;
      }

      id = R.id.spinnerAISource;
      EditSpinner spinnerAISource = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAISource == null) {
        break missingId;
      }

      id = R.id.textCategory;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      // Reached only with all nine views found; throws ClassCastException if the layout root is
      // not a ConstraintLayout.
      return new FragmentCommandsEditBinding((ConstraintLayout) rootView, checkShowCommand,
          editTextCommand, editTextName, editTextQuestion1, editTextQuestion2, editTextQuestion3,
          layoutInstructions, spinnerAISource, textCategory);
    }
    // Names the failing id as package:id/entry text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
