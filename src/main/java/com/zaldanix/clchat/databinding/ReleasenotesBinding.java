/*
 * Gives typed access to the views of the releasenotes layout: a LinearLayout root with two text
 * views, a ScrollView, a WebView, a button and their containers. The inflate overloads build the
 * tree from R.layout.releasenotes and pass its root to bind. bind finds eight child ids in order
 * and calls the private constructor only when all are present. Otherwise it throws a
 * NullPointerException naming the first id not found.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

/**
 * Fields are public and final, and an instance holds references into one inflated tree only.
 */
public final class ReleasenotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ButtonOK;

  @NonNull
  public final LinearLayout LinearLayoutTitle;

  @NonNull
  public final RelativeLayout RelativeLayout01;

  @NonNull
  public final ScrollView ScrollViewReleaseNotes;

  @NonNull
  public final TextView TextViewHeader;

  @NonNull
  public final TextView TextViewTitle;

  /**
   * Found by id like the other views; this class only stores the reference and loads nothing into
   * it.
   */
  @NonNull
  public final WebView WebViewReleaseNotes;

  @NonNull
  public final LinearLayout linearLayoutButton;

  /**
   * Several parameters share a type (two LinearLayouts, two TextViews), so a swapped argument in
   * bind would compile and bind the wrong view; the order must match.
   */
  private ReleasenotesBinding(@NonNull LinearLayout rootView, @NonNull Button ButtonOK,
      @NonNull LinearLayout LinearLayoutTitle, @NonNull RelativeLayout RelativeLayout01,
      @NonNull ScrollView ScrollViewReleaseNotes, @NonNull TextView TextViewHeader,
      @NonNull TextView TextViewTitle, @NonNull WebView WebViewReleaseNotes,
      @NonNull LinearLayout linearLayoutButton) {
    this.rootView = rootView;
    this.ButtonOK = ButtonOK;
    this.LinearLayoutTitle = LinearLayoutTitle;
    this.RelativeLayout01 = RelativeLayout01;
    this.ScrollViewReleaseNotes = ScrollViewReleaseNotes;
    this.TextViewHeader = TextViewHeader;
    this.TextViewTitle = TextViewTitle;
    this.WebViewReleaseNotes = WebViewReleaseNotes;
    this.linearLayoutButton = linearLayoutButton;
  }

  /**
   * Returns the root handed to bind, the LinearLayout at the top of the layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReleasenotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot() to a container before it shows.
    return inflate(inflater, null, false);
  }

  /**
   * Uses attachToRoot false so inflate returns the layout root, not parent; parent only supplies
   * layout params until the root is added by hand. attachToParent true with a null parent throws
   * at addView.
   */
  @NonNull
  public static ReleasenotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.releasenotes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReleasenotesBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // id is reassigned before each lookup, so a break leaves it naming the view that was not
      // found; the first absent view in this order is the one reported.
      id = R.id.ButtonOK;
      Button ButtonOK = ViewBindings.findChildViewById(rootView, id);
      if (ButtonOK == null) {
        break missingId;
      }

      id = R.id.LinearLayoutTitle;
      LinearLayout LinearLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayoutTitle == null) {
        break missingId;
      }

      id = R.id.RelativeLayout01;
      RelativeLayout RelativeLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayout01 == null) {
        break missingId;
      }

      id = R.id.ScrollViewReleaseNotes;
      ScrollView ScrollViewReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (ScrollViewReleaseNotes == null) {
        break missingId;
      }

      id = R.id.TextViewHeader;
      TextView TextViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (TextViewHeader == null) {
        break missingId;
      }

      id = R.id.TextViewTitle;
      TextView TextViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (TextViewTitle == null) {
        break missingId;
      }

      id = R.id.WebViewReleaseNotes;
      WebView WebViewReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (WebViewReleaseNotes == null) {
        break missingId;
      }

      id = R.id.linearLayoutButton;
      LinearLayout linearLayoutButton = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButton == null) {
        break missingId;
      }

      // Needs the layout root to be a LinearLayout; any other type throws ClassCastException.
      return new ReleasenotesBinding((LinearLayout) rootView, ButtonOK, LinearLayoutTitle,
          RelativeLayout01, ScrollViewReleaseNotes, TextViewHeader, TextViewTitle,
          WebViewReleaseNotes, linearLayoutButton);
    }
    // getResourceName gives package:type/entry form, for example a message ending in
    // :id/WebViewReleaseNotes when that view is not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
