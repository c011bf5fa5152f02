/*
 * Binds the filter list screen: a back area, a top navigation bar with image and text, and a
 * RecyclerView, all under a ConstraintLayout root. inflate creates the tree, and bind resolves the
 * five children in field order. bind throws with the resource name of the first absent child, so a
 * constructed instance always holds five non-null views.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;

public final class FragmentFilterListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed LinearLayoutCompat, the AppCompat linear layout, and distinct from the plain
   * LinearLayout used for topNav.
   */
  @NonNull
  public final LinearLayoutCompat backArea;

  @NonNull
  public final ImageView imageView2;

  /**
   * Only the RecyclerView reference is kept; this class sets no adapter on it.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final LinearLayout topNav;

  private FragmentFilterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat backArea, @NonNull ImageView imageView2,
      @NonNull RecyclerView list, @NonNull TextView textView2, @NonNull LinearLayout topNav) {
    this.rootView = rootView;
    this.backArea = backArea;
    this.imageView2 = imageView2;
    this.list = list;
    this.textView2 = textView2;
    this.topNav = topNav;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the root itself; the parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_filter_list, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backArea;
      LinearLayoutCompat backArea = ViewBindings.findChildViewById(rootView, id);
      if (backArea == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // If backArea and imageView2 are found but list is absent, the break leaves id at R.id.list
      // and neither textView2 nor topNav is looked up.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.topNav;
      LinearLayout topNav = ViewBindings.findChildViewById(rootView, id);
      if (topNav == null) {
        break missingId;
      }

      // Cast to ConstraintLayout; a differently typed root throws here.
      return new FragmentFilterListBinding((ConstraintLayout) rootView, backArea, imageView2, list,
          textView2, topNav);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
