/*
 * Binds the single email input of the ask-user-email dialog layout by the same path: inflate
 * creates the root, then bind finds the EditText by id. bind throws with the resource name if the
 * EditText is absent; otherwise it wraps root and field in a new instance.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;

public final class FragmentDesktopAskUserEmailDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only child that bind checks. The root itself is not looked up, only cast to
   * ConstraintLayout.
   */
  @NonNull
  public final EditText userEmailAddressEditText;

  private FragmentDesktopAskUserEmailDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText userEmailAddressEditText) {
    this.rootView = rootView;
    this.userEmailAddressEditText = userEmailAddressEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDesktopAskUserEmailDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDesktopAskUserEmailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attaching happens below, and it requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_desktop_ask_user_email_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDesktopAskUserEmailDialogBinding bind(@NonNull View rootView) {
    // Keeps the failing id past the break so the message can name it.
    int id;
    missingId: {
      id = R.id.userEmailAddressEditText;
      EditText userEmailAddressEditText = ViewBindings.findChildViewById(rootView, id);
      if (userEmailAddressEditText == null) {
        break missingId;
      }

      return new FragmentDesktopAskUserEmailDialogBinding((ConstraintLayout) rootView,
          userEmailAddressEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
