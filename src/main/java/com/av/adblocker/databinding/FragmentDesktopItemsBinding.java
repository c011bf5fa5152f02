/*
 * Holds typed references to the fourteen child views of the desktop items fragment layout, plus
 * its ConstraintLayout root. inflate builds the view tree and passes its root to bind. bind checks
 * each child in field order and throws at the first absent one, naming its resource. Only a fully
 * resolved set reaches the private constructor, so every public field is non-null once an instance
 * exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;

public final class FragmentDesktopItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avoidIconImageView;

  @NonNull
  public final TextView avoidTextView;

  @NonNull
  public final ImageView eliminateIconImageView;

  @NonNull
  public final TextView eliminateTextView;

  /**
   * Typed AppCompatButton, so the view in the layout must be that class or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final AppCompatButton greenRoundedSendDownloadLinkButton;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView improveIconImageView;

  @NonNull
  public final TextView improveTextView;

  /**
   * This class only finds the RecyclerView; it sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageView shareBut;

  /**
   * The Space views are only spacers, but bind still requires them, so removing one from the
   * layout makes bind throw.
   */
  @NonNull
  public final Space spaceBetweenAvoidIconAndGreenButton;

  @NonNull
  public final Space spaceBetweenGreenButtonAndRecyclerView;

  @NonNull
  public final TextView textView2;

  /**
   * A LinearLayout nested inside the ConstraintLayout root, looked up like any other child.
   */
  @NonNull
  public final LinearLayout topNav;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private FragmentDesktopItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avoidIconImageView, @NonNull TextView avoidTextView,
      @NonNull ImageView eliminateIconImageView, @NonNull TextView eliminateTextView,
      @NonNull AppCompatButton greenRoundedSendDownloadLinkButton, @NonNull ImageView imageView2,
      @NonNull ImageView improveIconImageView, @NonNull TextView improveTextView,
      @NonNull RecyclerView recycler, @NonNull ImageView shareBut,
      @NonNull Space spaceBetweenAvoidIconAndGreenButton,
      @NonNull Space spaceBetweenGreenButtonAndRecyclerView, @NonNull TextView textView2,
      @NonNull LinearLayout topNav) {
    this.rootView = rootView;
    this.avoidIconImageView = avoidIconImageView;
    this.avoidTextView = avoidTextView;
    this.eliminateIconImageView = eliminateIconImageView;
    this.eliminateTextView = eliminateTextView;
    this.greenRoundedSendDownloadLinkButton = greenRoundedSendDownloadLinkButton;
    this.imageView2 = imageView2;
    this.improveIconImageView = improveIconImageView;
    this.improveTextView = improveTextView;
    this.recycler = recycler;
    this.shareBut = shareBut;
    this.spaceBetweenAvoidIconAndGreenButton = spaceBetweenAvoidIconAndGreenButton;
    this.spaceBetweenGreenButtonAndRecyclerView = spaceBetweenGreenButtonAndRecyclerView;
    this.textView2 = textView2;
    this.topNav = topNav;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root gets no layout params from its XML attributes.
   */
  @NonNull
  public static FragmentDesktopItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDesktopItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the inflated root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(R.layout.fragment_desktop_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDesktopItemsBinding bind(@NonNull View rootView) {
    // Survives the labeled block so that, after a break, it names the lookup that failed.
    int id;
    missingId: {
      // The first null lookup ends the search. For example, if avoidIconImageView and
      // avoidTextView exist but eliminateIconImageView does not, the break leaves id at
      // R.id.eliminateIconImageView and the remaining eleven lookups never run.
      id = R.id.avoidIconImageView;
      ImageView avoidIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (avoidIconImageView == null) {
        break missingId;
      }

      id = R.id.avoidTextView;
      TextView avoidTextView = ViewBindings.findChildViewById(rootView, id);
      if (avoidTextView == null) {
        break missingId;
      }

      id = R.id.eliminateIconImageView;
      ImageView eliminateIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (eliminateIconImageView == null) {
        break missingId;
      }

      id = R.id.eliminateTextView;
      TextView eliminateTextView = ViewBindings.findChildViewById(rootView, id);
      if (eliminateTextView == null) {
        break missingId;
      }

      id = R.id.greenRoundedSendDownloadLinkButton;
      AppCompatButton greenRoundedSendDownloadLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (greenRoundedSendDownloadLinkButton == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.improveIconImageView;
      ImageView improveIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (improveIconImageView == null) {
        break missingId;
      }

      id = R.id.improveTextView;
      TextView improveTextView = ViewBindings.findChildViewById(rootView, id);
      if (improveTextView == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The same R.id.share_but constant can appear in several layouts; this lookup is scoped to
      // this rootView, so it finds only the view in this tree.
      id = R.id.share_but;
      ImageView shareBut = ViewBindings.findChildViewById(rootView, id);
      if (shareBut == null) {
        break missingId;
      }

      id = R.id.spaceBetweenAvoidIconAndGreenButton;
      Space spaceBetweenAvoidIconAndGreenButton = ViewBindings.findChildViewById(rootView, id);
      if (spaceBetweenAvoidIconAndGreenButton == null) {
        break missingId;
      }

      id = R.id.spaceBetweenGreenButtonAndRecyclerView;
      Space spaceBetweenGreenButtonAndRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (spaceBetweenGreenButtonAndRecyclerView == null) {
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

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new FragmentDesktopItemsBinding((ConstraintLayout) rootView, avoidIconImageView,
          avoidTextView, eliminateIconImageView, eliminateTextView, greenRoundedSendDownloadLinkButton,
          imageView2, improveIconImageView, improveTextView, recycler, shareBut,
          spaceBetweenAvoidIconAndGreenButton, spaceBetweenGreenButtonAndRecyclerView, textView2,
          topNav);
    }
    // The resource name turns the numeric id into a readable entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
