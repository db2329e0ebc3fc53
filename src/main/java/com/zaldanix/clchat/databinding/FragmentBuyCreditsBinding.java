/*
 * Inflates fragment_buy_credits and exposes its NestedScrollView root plus five required children:
 * a divider, a LinearLayout, a RecyclerView and two TextViews. inflate hands the new view to bind,
 * which resolves all five ids before the private constructor runs, so either every field is set or
 * an exception is thrown.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentBuyCreditsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialDivider dividerBuyInfo;

  @NonNull
  public final LinearLayout layoutBuyInfo;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView textBuyInfo;

  @NonNull
  public final TextView textCredits;

  private FragmentBuyCreditsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialDivider dividerBuyInfo, @NonNull LinearLayout layoutBuyInfo,
      @NonNull RecyclerView list, @NonNull TextView textBuyInfo, @NonNull TextView textCredits) {
    this.rootView = rootView;
    this.dividerBuyInfo = dividerBuyInfo;
    this.layoutBuyInfo = layoutBuyInfo;
    this.list = list;
    this.textBuyInfo = textBuyInfo;
    this.textCredits = textCredits;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuyCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuyCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself because attachToRoot is false; parent, when given, only
    // shapes the root's LayoutParams until the optional addView below.
    View root = inflater.inflate(R.layout.fragment_buy_credits, parent, false);
    // A true attachToParent with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuyCreditsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each lookup uses ViewBindings.findChildViewById, which searches the views under rootView
    // rather than rootView itself and yields null when no match exists; a null at any step breaks
    // out with that step's id, e.g. R.id.list when the RecyclerView is absent, even if textBuyInfo
    // is also absent.
    missingId: {
      id = R.id.dividerBuyInfo;
      MaterialDivider dividerBuyInfo = ViewBindings.findChildViewById(rootView, id);
      if (dividerBuyInfo == null) {
        break missingId;
      }

      id = R.id.layoutBuyInfo;
      LinearLayout layoutBuyInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutBuyInfo == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.textBuyInfo;
      TextView textBuyInfo = ViewBindings.findChildViewById(rootView, id);
      if (textBuyInfo == null) {
        break missingId;
      }

      id = R.id.textCredits;
      TextView textCredits = ViewBindings.findChildViewById(rootView, id);
      if (textCredits == null) {
        break missingId;
      }

      // The cast succeeds only if the layout's root is a NestedScrollView; any other root type
      // throws ClassCastException here, after all lookups passed.
      return new FragmentBuyCreditsBinding((NestedScrollView) rootView, dividerBuyInfo,
          layoutBuyInfo, list, textBuyInfo, textCredits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
