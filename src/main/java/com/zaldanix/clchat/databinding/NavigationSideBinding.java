/*
 * Gives typed access to the views of the navigation_side layout, whose RelativeLayout root holds
 * text views, an image, a divider and several LinearLayout rows. The static inflate overloads
 * build the tree from R.layout.navigation_side and pass its root to bind. bind looks up each of
 * the 18 child ids under that root and calls the private constructor only when all are present.
 * The object holds nothing but final references into that one tree.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Instances come only from bind, reached directly or through inflate, because the constructor is
 * private; every field is final and set once.
 */
public final class NavigationSideBinding implements ViewBinding {
  /**
   * Kept as a RelativeLayout because bind casts the root to that type, so getRoot can return the
   * narrower type instead of plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is a descendant of rootView found by the R.id of the same name, and none is
   * null once the object exists.
   */
  @NonNull
  public final LinearLayout buttonLayoutAccountSettings;

  @NonNull
  public final LinearLayout buttonLayoutAudioSettings;

  @NonNull
  public final LinearLayout buttonLayoutBuyCredits;

  @NonNull
  public final LinearLayout buttonLayoutCategories;

  @NonNull
  public final LinearLayout buttonLayoutHelp;

  @NonNull
  public final LinearLayout buttonLayoutHistory;

  @NonNull
  public final MaterialDivider dividerAccountSettings;

  @NonNull
  public final ShapeableImageView imageViewAccount;

  @NonNull
  public final LinearLayout layoutAccountName;

  @NonNull
  public final LinearLayout layoutCircle;

  @NonNull
  public final LinearLayout linearLayoutSideBottom;

  @NonNull
  public final TextView textVersion;

  @NonNull
  public final TextView textViewAccountType;

  @NonNull
  public final TextView textViewCredits;

  @NonNull
  public final TextView textViewEmail;

  @NonNull
  public final TextView textViewInitials;

  @NonNull
  public final TextView textViewName;

  @NonNull
  public final TextView textViewPublicID;

  /**
   * Only stores references that bind has already checked. Many parameters share a type, so
   * swapping two in bind's argument list would still compile and bind the wrong views.
   */
  private NavigationSideBinding(
      @NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonLayoutAccountSettings,
      @NonNull LinearLayout buttonLayoutAudioSettings,
      @NonNull LinearLayout buttonLayoutBuyCredits,
      @NonNull LinearLayout buttonLayoutCategories,
      @NonNull LinearLayout buttonLayoutHelp,
      @NonNull LinearLayout buttonLayoutHistory,
      @NonNull MaterialDivider dividerAccountSettings,
      @NonNull ShapeableImageView imageViewAccount,
      @NonNull LinearLayout layoutAccountName,
      @NonNull LinearLayout layoutCircle,
      @NonNull LinearLayout linearLayoutSideBottom,
      @NonNull TextView textVersion,
      @NonNull TextView textViewAccountType,
      @NonNull TextView textViewCredits,
      @NonNull TextView textViewEmail,
      @NonNull TextView textViewInitials,
      @NonNull TextView textViewName,
      @NonNull TextView textViewPublicID) {
    this.rootView = rootView;
    this.buttonLayoutAccountSettings = buttonLayoutAccountSettings;
    this.buttonLayoutAudioSettings = buttonLayoutAudioSettings;
    this.buttonLayoutBuyCredits = buttonLayoutBuyCredits;
    this.buttonLayoutCategories = buttonLayoutCategories;
    this.buttonLayoutHelp = buttonLayoutHelp;
    this.buttonLayoutHistory = buttonLayoutHistory;
    this.dividerAccountSettings = dividerAccountSettings;
    this.imageViewAccount = imageViewAccount;
    this.layoutAccountName = layoutAccountName;
    this.layoutCircle = layoutCircle;
    this.linearLayoutSideBottom = linearLayoutSideBottom;
    this.textVersion = textVersion;
    this.textViewAccountType = textViewAccountType;
    this.textViewCredits = textViewCredits;
    this.textViewEmail = textViewEmail;
    this.textViewInitials = textViewInitials;
    this.textViewName = textViewName;
    this.textViewPublicID = textViewPublicID;
  }

  /**
   * Returns the root passed to bind, which is the inflated layout root and never the parent given
   * to inflate.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static NavigationSideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false here. The parent still supplies the root's layout params, and
   * inflate returns the layout root rather than the parent, which is the view bind needs. The root
   * is then added by hand. attachToParent true with a null parent throws a NullPointerException at
   * addView.
   */
  @NonNull
  public static NavigationSideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.navigation_side, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the add, so if a lookup fails the new view has already been placed inside
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids, not only one from inflate; ids are
   * checked in field order and the first not found stops the search.
   */
  @NonNull
  public static NavigationSideBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // id is reassigned before every search, so after a break it holds the id of the view that
      // was not found.
      id = R.id.buttonLayoutAccountSettings;
      LinearLayout buttonLayoutAccountSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutAccountSettings == null) {
        break missingId;
      }

      id = R.id.buttonLayoutAudioSettings;
      LinearLayout buttonLayoutAudioSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutAudioSettings == null) {
        break missingId;
      }

      id = R.id.buttonLayoutBuyCredits;
      LinearLayout buttonLayoutBuyCredits = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutBuyCredits == null) {
        break missingId;
      }

      id = R.id.buttonLayoutCategories;
      LinearLayout buttonLayoutCategories = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutCategories == null) {
        break missingId;
      }

      id = R.id.buttonLayoutHelp;
      LinearLayout buttonLayoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutHelp == null) {
        break missingId;
      }

      id = R.id.buttonLayoutHistory;
      LinearLayout buttonLayoutHistory = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoutHistory == null) {
        break missingId;
      }

      id = R.id.dividerAccountSettings;
      MaterialDivider dividerAccountSettings = ViewBindings.findChildViewById(rootView, id);
      if (dividerAccountSettings == null) {
        break missingId;
      }

      id = R.id.imageViewAccount;
      ShapeableImageView imageViewAccount = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAccount == null) {
        break missingId;
      }

      id = R.id.layoutAccountName;
      LinearLayout layoutAccountName = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccountName == null) {
        break missingId;
      }

      id = R.id.layoutCircle;
      LinearLayout layoutCircle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCircle == null) {
        break missingId;
      }

      id = R.id.linearLayoutSideBottom;
      LinearLayout linearLayoutSideBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSideBottom == null) {
        break missingId;
      }

      id = R.id.textVersion;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      id = R.id.textViewAccountType;
      TextView textViewAccountType = ViewBindings.findChildViewById(rootView, id);
      if (textViewAccountType == null) {
        break missingId;
      }

      id = R.id.textViewCredits;
      TextView textViewCredits = ViewBindings.findChildViewById(rootView, id);
      if (textViewCredits == null) {
        break missingId;
      }

      id = R.id.textViewEmail;
      TextView textViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail == null) {
        break missingId;
      }

      id = R.id.textViewInitials;
      TextView textViewInitials = ViewBindings.findChildViewById(rootView, id);
      if (textViewInitials == null) {
        break missingId;
      }

      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      id = R.id.textViewPublicID;
      TextView textViewPublicID = ViewBindings.findChildViewById(rootView, id);
      if (textViewPublicID == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after every lookup has passed.
      return new NavigationSideBinding((RelativeLayout) rootView, buttonLayoutAccountSettings,
          buttonLayoutAudioSettings, buttonLayoutBuyCredits, buttonLayoutCategories,
          buttonLayoutHelp, buttonLayoutHistory, dividerAccountSettings, imageViewAccount,
          layoutAccountName, layoutCircle, linearLayoutSideBottom, textVersion, textViewAccountType,
          textViewCredits, textViewEmail, textViewInitials, textViewName, textViewPublicID);
    }
    // Reached only through a break. getResourceName turns the numeric id into package:type/entry
    // form, so if textViewEmail is not found the message ends in :id/textViewEmail.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so no caller ever receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
