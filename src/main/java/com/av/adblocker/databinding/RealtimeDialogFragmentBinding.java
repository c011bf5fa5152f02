/*
 * Binds the views of the realtime_dialog_fragment layout into typed fields: both inflate overloads
 * inflate the layout and hand its root to bind, which looks up the two text lines and two buttons
 * by id. The binding is only built once every view is found, so callers can rely on all four
 * fields being non-null. A missing view aborts binding with a NullPointerException naming the
 * absent resource id, and getRoot returns the root as a ConstraintLayout.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;

public final class RealtimeDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentLine;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView titleLine;

  private RealtimeDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentLine, @NonNull Button negativeButton,
      @NonNull Button positiveButton, @NonNull TextView titleLine) {
    this.rootView = rootView;
    this.contentLine = contentLine;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.titleLine = titleLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RealtimeDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RealtimeDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and added by hand below, so when
    // attachToParent is true the parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.realtime_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RealtimeDialogFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup stores its id in id before searching, so on a break id holds exactly the first
    // view not found and later views are never searched.
    missingId: {
      id = R.id.contentLine;
      TextView contentLine = ViewBindings.findChildViewById(rootView, id);
      if (contentLine == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.titleLine;
      TextView titleLine = ViewBindings.findChildViewById(rootView, id);
      if (titleLine == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException even if all four children exist.
      return new RealtimeDialogFragmentBinding((ConstraintLayout) rootView, contentLine,
          negativeButton, positiveButton, titleLine);
    }
    // getResourceName gives the full package:type/entry form, so a missing title reads like
    // "…:id/titleLine" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
