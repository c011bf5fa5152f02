/*
 * Binds the views of the fragment_add_whitelist layout to typed final fields, so callers skip
 * repeated lookups and casts. Either inflate overload builds the view tree and passes it to bind.
 * bind can also be called on a tree that is already inflated. It resolves each required child by
 * id in a fixed order and creates the instance only after all of them are found. An instance holds
 * no other state and never changes after it is built.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;

public final class FragmentAddWhitelistBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Holds the same object as rootView, because bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  public final LinearLayoutCompat addSheet;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final AppCompatEditText domainEntry;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final AppCompatTextView sheetTitle;

  private FragmentAddWhitelistBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat addSheet, @NonNull AppCompatButton cancelButton,
      @NonNull AppCompatEditText domainEntry, @NonNull AppCompatButton saveButton,
      @NonNull AppCompatTextView sheetTitle) {
    this.rootView = rootView;
    this.addSheet = addSheet;
    this.cancelButton = cancelButton;
    this.domainEntry = domainEntry;
    this.saveButton = saveButton;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddWhitelistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddWhitelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent but attachToRoot false, so it can build layout params from parent
    // without adding the view. The view is added by hand below, which means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_add_whitelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddWhitelistBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    LinearLayoutCompat addSheet = (LinearLayoutCompat) rootView;

    int id;
    missingId: {
      id = R.id.cancel_button;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.domain_entry;
      AppCompatEditText domainEntry = ViewBindings.findChildViewById(rootView, id);
      if (domainEntry == null) {
        break missingId;
      }

      id = R.id.save_button;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      AppCompatTextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      return new FragmentAddWhitelistBinding((LinearLayoutCompat) rootView, addSheet, cancelButton,
          domainEntry, saveButton, sheetTitle);
    }
    // id still holds the lookup that failed, so getResourceName gives its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
