/*
 * Binds the textinput layout, a LinearLayout root with an EditText and two TextViews, to typed
 * fields. inflate builds the tree and hands its root to bind, which finds three child ids in order
 * and only then calls the private constructor. The first id not found ends binding with a
 * NullPointerException naming it.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class TextinputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView textURL;

  @NonNull
  public final TextView textURL2;

  /**
   * textURL and textURL2 share a type, so swapping them in the call from bind would still compile;
   * the order must match.
   */
  private TextinputBinding(@NonNull LinearLayout rootView, @NonNull EditText editText,
      @NonNull TextView textURL, @NonNull TextView textURL2) {
    this.rootView = rootView;
    this.editText = editText;
    this.textURL = textURL;
    this.textURL2 = textURL2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextinputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  /**
   * Keeps attachToRoot false so inflate returns the layout root for bind; parent only supplies
   * layout params, and a true attachToParent needs it non-null.
   */
  @NonNull
  public static TextinputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.textinput, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextinputBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.textURL;
      TextView textURL = ViewBindings.findChildViewById(rootView, id);
      if (textURL == null) {
        break missingId;
      }

      id = R.id.textURL2;
      TextView textURL2 = ViewBindings.findChildViewById(rootView, id);
      if (textURL2 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new TextinputBinding((LinearLayout) rootView, editText, textURL, textURL2);
    }
    // If textURL2 is not found, for example, the message ends in :id/textURL2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
