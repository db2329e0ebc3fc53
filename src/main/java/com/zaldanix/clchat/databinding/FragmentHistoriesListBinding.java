/*
 * Inflates fragment_histories_list and binds its LinearLayout root to a RecyclerView and a
 * TextView. Both inflate overloads end in bind, which throws unless both children exist and the
 * root is a LinearLayout, so returned fields are not null.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class FragmentHistoriesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView textTokenSummary;

  private FragmentHistoriesListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView textTokenSummary) {
    this.rootView = rootView;
    this.list = list;
    this.textTokenSummary = textTokenSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoriesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and no attachment, so the root gets no parent-derived
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root reaches bind; attaching with a null
    // parent would throw at addView.
    View root = inflater.inflate(R.layout.fragment_histories_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoriesListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Stops at the first absent child; with the RecyclerView gone, id is R.id.list and
    // textTokenSummary is not searched for.
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.textTokenSummary;
      TextView textTokenSummary = ViewBindings.findChildViewById(rootView, id);
      if (textTokenSummary == null) {
        break missingId;
      }

      // Reached with both views found; a root of another type throws ClassCastException.
      return new FragmentHistoriesListBinding((LinearLayout) rootView, list, textTokenSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
