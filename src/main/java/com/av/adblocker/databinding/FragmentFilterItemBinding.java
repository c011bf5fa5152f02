/*
 * Binds one filter item row layout: a switch and two text lines under a ConstraintLayout root.
 * inflate builds the row and passes its root to bind, which finds the three children in order and
 * throws, naming the first absent one. Otherwise bind wraps them in a new instance.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class FragmentFilterItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed SwitchMaterial, a switch widget from the Material library; the field name does not
   * change the type bind expects.
   */
  @NonNull
  public final SwitchMaterial checkbox;

  @NonNull
  public final AppCompatTextView line1;

  @NonNull
  public final AppCompatTextView line2;

  private FragmentFilterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchMaterial checkbox, @NonNull AppCompatTextView line1,
      @NonNull AppCompatTextView line2) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.line1 = line1;
    this.line2 = line2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checks run in the order checkbox, line1, line2. If only line1 were absent, id would
      // hold R.id.line1 at the break and line2 would not be looked up.
      id = R.id.checkbox;
      SwitchMaterial checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.line1;
      AppCompatTextView line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      AppCompatTextView line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      // Reached only when all three lookups are non-null; the root is cast to ConstraintLayout.
      return new FragmentFilterItemBinding((ConstraintLayout) rootView, checkbox, line1, line2);
    }
    // Message names the first child that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
