/*
 * Binds the views of the fragment_block_youtube_ads_instructions layout to typed public final
 * fields on a ConstraintLayout root. The path is the same for both inflate overloads: inflate the
 * layout, optionally attach it by hand, then call bind. bind looks up all 17 children in a fixed
 * order and stops at the first one that is missing. Because the constructor is private, every
 * instance has all fields set and none of them change afterwards. bind can also wrap a tree that
 * was inflated elsewhere.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;

public final class FragmentBlockYoutubeAdsInstructionsBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, while the child views are exposed directly as public
   * fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton blockYTAdsButton;

  @NonNull
  public final ImageView blockYTAdsImageView1;

  @NonNull
  public final ImageView blockYTAdsImageView2;

  @NonNull
  public final TextView blockYTAdsTextView1;

  @NonNull
  public final TextView blockYTAdsTextView2;

  @NonNull
  public final TextView blockYTAdsTextView3;

  @NonNull
  public final TextView blockYTAdsTextView4;

  @NonNull
  public final TextView blockYTAdsTextView5;

  @NonNull
  public final TextView blockYTAdsTextView6;

  @NonNull
  public final TextView blockYTAdsTextView7;

  @NonNull
  public final TextView blockYTAdsTextView8;

  @NonNull
  public final ImageView blockYTAdsTitleBarImageView;

  @NonNull
  public final TextView blockYTAdsTitleBarTextView;

  @NonNull
  public final Space blockYTAdsVerticalSpace1;

  @NonNull
  public final Space blockYTAdsVerticalSpace2;

  /**
   * The field name follows the id R.id.lockYTAdsVerticalSpace3 exactly as it is written in bind.
   */
  @NonNull
  public final Space lockYTAdsVerticalSpace3;

  @NonNull
  public final LinearLayout topNav;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so the arguments are
   * not checked again here.
   */
  private FragmentBlockYoutubeAdsInstructionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton blockYTAdsButton, @NonNull ImageView blockYTAdsImageView1,
      @NonNull ImageView blockYTAdsImageView2, @NonNull TextView blockYTAdsTextView1,
      @NonNull TextView blockYTAdsTextView2, @NonNull TextView blockYTAdsTextView3,
      @NonNull TextView blockYTAdsTextView4, @NonNull TextView blockYTAdsTextView5,
      @NonNull TextView blockYTAdsTextView6, @NonNull TextView blockYTAdsTextView7,
      @NonNull TextView blockYTAdsTextView8, @NonNull ImageView blockYTAdsTitleBarImageView,
      @NonNull TextView blockYTAdsTitleBarTextView, @NonNull Space blockYTAdsVerticalSpace1,
      @NonNull Space blockYTAdsVerticalSpace2, @NonNull Space lockYTAdsVerticalSpace3,
      @NonNull LinearLayout topNav) {
    this.rootView = rootView;
    this.blockYTAdsButton = blockYTAdsButton;
    this.blockYTAdsImageView1 = blockYTAdsImageView1;
    this.blockYTAdsImageView2 = blockYTAdsImageView2;
    this.blockYTAdsTextView1 = blockYTAdsTextView1;
    this.blockYTAdsTextView2 = blockYTAdsTextView2;
    this.blockYTAdsTextView3 = blockYTAdsTextView3;
    this.blockYTAdsTextView4 = blockYTAdsTextView4;
    this.blockYTAdsTextView5 = blockYTAdsTextView5;
    this.blockYTAdsTextView6 = blockYTAdsTextView6;
    this.blockYTAdsTextView7 = blockYTAdsTextView7;
    this.blockYTAdsTextView8 = blockYTAdsTextView8;
    this.blockYTAdsTitleBarImageView = blockYTAdsTitleBarImageView;
    this.blockYTAdsTitleBarTextView = blockYTAdsTitleBarTextView;
    this.blockYTAdsVerticalSpace1 = blockYTAdsVerticalSpace1;
    this.blockYTAdsVerticalSpace2 = blockYTAdsVerticalSpace2;
    this.lockYTAdsVerticalSpace3 = lockYTAdsVerticalSpace3;
    this.topNav = topNav;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockYoutubeAdsInstructionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root keeps whatever layout params the
    // inflater gives a view that has no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlockYoutubeAdsInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that attaching stays under the explicit check below.
    // Calling with attachToParent true and a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.fragment_block_youtube_ads_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlockYoutubeAdsInstructionsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // The labeled block replaces a separate throw for each view. Every failed lookup breaks out
    // with id set to the id that failed. The only normal exit is the return at the end, so the
    // code after the block runs only when something is missing.
    missingId: {
      id = R.id.blockYTAdsButton;
      // findChildViewById searches below the root and returns null when no view matches. The
      // generic result is cast to the declared type when it is assigned, so a view with this id
      // but a different class throws ClassCastException before it reaches the null check.
      AppCompatButton blockYTAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsButton == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing only the first one in this
      // sequence appears in the message.
      id = R.id.blockYTAdsImageView1;
      ImageView blockYTAdsImageView1 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsImageView1 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsImageView2;
      ImageView blockYTAdsImageView2 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsImageView2 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView1;
      TextView blockYTAdsTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView1 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView2;
      TextView blockYTAdsTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView2 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView3;
      TextView blockYTAdsTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView3 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView4;
      TextView blockYTAdsTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView4 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView5;
      TextView blockYTAdsTextView5 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView5 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView6;
      TextView blockYTAdsTextView6 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView6 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView7;
      TextView blockYTAdsTextView7 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView7 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTextView8;
      TextView blockYTAdsTextView8 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTextView8 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTitleBarImageView;
      ImageView blockYTAdsTitleBarImageView = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTitleBarImageView == null) {
        break missingId;
      }

      id = R.id.blockYTAdsTitleBarTextView;
      TextView blockYTAdsTitleBarTextView = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsTitleBarTextView == null) {
        break missingId;
      }

      id = R.id.blockYTAdsVerticalSpace1;
      Space blockYTAdsVerticalSpace1 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsVerticalSpace1 == null) {
        break missingId;
      }

      id = R.id.blockYTAdsVerticalSpace2;
      Space blockYTAdsVerticalSpace2 = ViewBindings.findChildViewById(rootView, id);
      if (blockYTAdsVerticalSpace2 == null) {
        break missingId;
      }

      // Any change to this id name must match both this lookup and the field and constructor
      // parameter that receive it.
      id = R.id.lockYTAdsVerticalSpace3;
      Space lockYTAdsVerticalSpace3 = ViewBindings.findChildViewById(rootView, id);
      if (lockYTAdsVerticalSpace3 == null) {
        break missingId;
      }

      id = R.id.topNav;
      LinearLayout topNav = ViewBindings.findChildViewById(rootView, id);
      if (topNav == null) {
        break missingId;
      }

      // Unlike the whitelist binding, the root is cast only here, after all 17 children are found.
      // A root of the wrong type therefore shows up as ClassCastException only when every child
      // exists.
      return new FragmentBlockYoutubeAdsInstructionsBinding((ConstraintLayout) rootView,
          blockYTAdsButton, blockYTAdsImageView1, blockYTAdsImageView2, blockYTAdsTextView1,
          blockYTAdsTextView2, blockYTAdsTextView3, blockYTAdsTextView4, blockYTAdsTextView5,
          blockYTAdsTextView6, blockYTAdsTextView7, blockYTAdsTextView8, blockYTAdsTitleBarImageView,
          blockYTAdsTitleBarTextView, blockYTAdsVerticalSpace1, blockYTAdsVerticalSpace2,
          lockYTAdsVerticalSpace3, topNav);
    }
    // Reached only through a break, so id is always one of the ids assigned inside the block
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException even though nothing was dereferenced, so code that
    // checks for missing views has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
