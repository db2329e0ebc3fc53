/*
 * Inflates fragment_categories_list and binds its NestedScrollView root to a RecyclerView and a
 * TextView. bind checks both children before constructing, so the two public fields are non-null
 * on a returned instance.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class FragmentCategoriesListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Backed by the view with id grid_view_categories; the field name differs from the id, so
   * searches of the layout and error messages use the underscored form.
   */
  @NonNull
  public final RecyclerView gridViewCategories;

  @NonNull
  public final TextView textInstructions;

  private FragmentCategoriesListBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView gridViewCategories, @NonNull TextView textInstructions) {
    this.rootView = rootView;
    this.gridViewCategories = gridViewCategories;
    this.textInstructions = textInstructions;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoriesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root because attachToRoot is false; attaching, if asked, happens in
    // the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_categories_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoriesListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // If the grid is absent, id stays R.id.grid_view_categories and the text view is never looked
    // up.
    missingId: {
      id = R.id.grid_view_categories;
      RecyclerView gridViewCategories = ViewBindings.findChildViewById(rootView, id);
      if (gridViewCategories == null) {
        break missingId;
      }

      id = R.id.textInstructions;
      TextView textInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textInstructions == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a NestedScrollView.
      return new FragmentCategoriesListBinding((NestedScrollView) rootView, gridViewCategories,
          textInstructions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
