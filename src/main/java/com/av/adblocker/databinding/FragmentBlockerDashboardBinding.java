/*
 * Binds the views of the fragment_blocker_dashboard layout to typed public final fields under a
 * ConstraintLayout root. The inflate overloads build the tree and pass it to bind. bind resolves
 * 15 required children by id in a fixed sequence and builds the instance only when each one is
 * present. The first id that fails becomes the text of a NullPointerException. Instances keep only
 * these references and never reassign them.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.av.adblocker.R;
import com.google.android.material.card.MaterialCardView;

public final class FragmentBlockerDashboardBinding implements ViewBinding {
  /**
   * Private, and returned through getRoot as the concrete ConstraintLayout type rather than as a
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView chromeBrowserIconDboardImageView;

  @NonNull
  public final TextView chromeBrowserIconDescriptionDboardTextView;

  @NonNull
  public final TextView chromeBrowserIconTitleDboardTextView;

  /**
   * This is the only field whose type comes from the Material Components library. The matching
   * view in the layout must be a MaterialCardView or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final MaterialCardView chromeBrowserTileDboardMaterialCardView;

  @NonNull
  public final AppCompatImageView globeIconDboardImageView;

  @NonNull
  public final TextView globeIconDescriptionDboardTextView;

  /**
   * Bound as an AppCompatButton from id greenRoundedSettingsButton, which is a separate view from
   * settingsBut, an AppCompatImageView bound from id settings_but.
   */
  @NonNull
  public final AppCompatButton greenRoundedSettingsButton;

  @NonNull
  public final AppCompatImageView greenSliderSwitchIconDboardImageView;

  @NonNull
  public final TextView greenSliderSwitchIconDescriptionDboardTextView;

  @NonNull
  public final AppCompatImageView indexFingerTapIconDboardImageView;

  @NonNull
  public final TextView indexFingerTapIconDescriptionDboardTextView;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final TextView mainTitleDboardTextView;

  /**
   * The fields settingsBut and shareBut come from the snake_case ids settings_but and share_but.
   * Searching the layout for them needs the snake_case spelling.
   */
  @NonNull
  public final AppCompatImageView settingsBut;

  @NonNull
  public final AppCompatImageView shareBut;

  /**
   * Private, so the only way to get an instance is through bind, which passes a value for every
   * parameter only after its null check.
   */
  private FragmentBlockerDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView chromeBrowserIconDboardImageView,
      @NonNull TextView chromeBrowserIconDescriptionDboardTextView,
      @NonNull TextView chromeBrowserIconTitleDboardTextView,
      @NonNull MaterialCardView chromeBrowserTileDboardMaterialCardView,
      @NonNull AppCompatImageView globeIconDboardImageView,
      @NonNull TextView globeIconDescriptionDboardTextView,
      @NonNull AppCompatButton greenRoundedSettingsButton,
      @NonNull AppCompatImageView greenSliderSwitchIconDboardImageView,
      @NonNull TextView greenSliderSwitchIconDescriptionDboardTextView,
      @NonNull AppCompatImageView indexFingerTapIconDboardImageView,
      @NonNull TextView indexFingerTapIconDescriptionDboardTextView,
      @NonNull AppCompatImageView logo, @NonNull TextView mainTitleDboardTextView,
      @NonNull AppCompatImageView settingsBut, @NonNull AppCompatImageView shareBut) {
    this.rootView = rootView;
    this.chromeBrowserIconDboardImageView = chromeBrowserIconDboardImageView;
    this.chromeBrowserIconDescriptionDboardTextView = chromeBrowserIconDescriptionDboardTextView;
    this.chromeBrowserIconTitleDboardTextView = chromeBrowserIconTitleDboardTextView;
    this.chromeBrowserTileDboardMaterialCardView = chromeBrowserTileDboardMaterialCardView;
    this.globeIconDboardImageView = globeIconDboardImageView;
    this.globeIconDescriptionDboardTextView = globeIconDescriptionDboardTextView;
    this.greenRoundedSettingsButton = greenRoundedSettingsButton;
    this.greenSliderSwitchIconDboardImageView = greenSliderSwitchIconDboardImageView;
    this.greenSliderSwitchIconDescriptionDboardTextView = greenSliderSwitchIconDescriptionDboardTextView;
    this.indexFingerTapIconDboardImageView = indexFingerTapIconDboardImageView;
    this.indexFingerTapIconDescriptionDboardTextView = indexFingerTapIconDescriptionDboardTextView;
    this.logo = logo;
    this.mainTitleDboardTextView = mainTitleDboardTextView;
    this.settingsBut = settingsBut;
    this.shareBut = shareBut;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockerDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that neither uses a parent for layout params nor attaches the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlockerDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that this method, not the inflater, decides whether to add the
    // view. If attachToParent is true, parent must not be null, or parent.addView throws.
    View root = inflater.inflate(R.layout.fragment_blocker_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind works the same way whether the root was just inflated here or supplied by a caller.
    return bind(root);
  }

  @NonNull
  public static FragmentBlockerDashboardBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its id.
    int id;
    // A break jumps past the constructor call to the error code below. Normal completion of the
    // block is impossible because it ends in a return, so only a failed lookup reaches the throw.
    missingId: {
      id = R.id.chromeBrowserIconDboardImageView;
      // The generic lookup is cast to AppCompatImageView when it is assigned. A view with this id
      // but a different class throws ClassCastException here instead of being reported as missing.
      AppCompatImageView chromeBrowserIconDboardImageView = ViewBindings.findChildViewById(rootView, id);
      if (chromeBrowserIconDboardImageView == null) {
        break missingId;
      }

      id = R.id.chromeBrowserIconDescriptionDboardTextView;
      TextView chromeBrowserIconDescriptionDboardTextView = ViewBindings.findChildViewById(rootView, id);
      if (chromeBrowserIconDescriptionDboardTextView == null) {
        break missingId;
      }

      id = R.id.chromeBrowserIconTitleDboardTextView;
      TextView chromeBrowserIconTitleDboardTextView = ViewBindings.findChildViewById(rootView, id);
      if (chromeBrowserIconTitleDboardTextView == null) {
        break missingId;
      }

      id = R.id.chromeBrowserTileDboardMaterialCardView;
      MaterialCardView chromeBrowserTileDboardMaterialCardView = ViewBindings.findChildViewById(rootView, id);
      if (chromeBrowserTileDboardMaterialCardView == null) {
        break missingId;
      }

      id = R.id.globeIconDboardImageView;
      AppCompatImageView globeIconDboardImageView = ViewBindings.findChildViewById(rootView, id);
      if (globeIconDboardImageView == null) {
        break missingId;
      }

      id = R.id.globeIconDescriptionDboardTextView;
      TextView globeIconDescriptionDboardTextView = ViewBindings.findChildViewById(rootView, id);
      if (globeIconDescriptionDboardTextView == null) {
        break missingId;
      }

      id = R.id.greenRoundedSettingsButton;
      AppCompatButton greenRoundedSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (greenRoundedSettingsButton == null) {
        break missingId;
      }

      id = R.id.greenSliderSwitchIconDboardImageView;
      AppCompatImageView greenSliderSwitchIconDboardImageView = ViewBindings.findChildViewById(rootView, id);
      if (greenSliderSwitchIconDboardImageView == null) {
        break missingId;
      }

      id = R.id.greenSliderSwitchIconDescriptionDboardTextView;
      TextView greenSliderSwitchIconDescriptionDboardTextView = ViewBindings.findChildViewById(rootView, id);
      if (greenSliderSwitchIconDescriptionDboardTextView == null) {
        break missingId;
      }

      id = R.id.indexFingerTapIconDboardImageView;
      AppCompatImageView indexFingerTapIconDboardImageView = ViewBindings.findChildViewById(rootView, id);
      if (indexFingerTapIconDboardImageView == null) {
        break missingId;
      }

      id = R.id.indexFingerTapIconDescriptionDboardTextView;
      TextView indexFingerTapIconDescriptionDboardTextView = ViewBindings.findChildViewById(rootView, id);
      if (indexFingerTapIconDescriptionDboardTextView == null) {
        break missingId;
      }

      // Each step reassigns id before it searches, so id always names the lookup currently in
      // progress. Leaving out that assignment in a new step would report the wrong view.
      id = R.id.logo;
      AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mainTitleDboardTextView;
      TextView mainTitleDboardTextView = ViewBindings.findChildViewById(rootView, id);
      if (mainTitleDboardTextView == null) {
        break missingId;
      }

      id = R.id.settings_but;
      AppCompatImageView settingsBut = ViewBindings.findChildViewById(rootView, id);
      if (settingsBut == null) {
        break missingId;
      }

      id = R.id.share_but;
      AppCompatImageView shareBut = ViewBindings.findChildViewById(rootView, id);
      if (shareBut == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes last, so a root of another type is detected only after
      // all 15 children have been found.
      return new FragmentBlockerDashboardBinding((ConstraintLayout) rootView,
          chromeBrowserIconDboardImageView, chromeBrowserIconDescriptionDboardTextView,
          chromeBrowserIconTitleDboardTextView, chromeBrowserTileDboardMaterialCardView,
          globeIconDboardImageView, globeIconDescriptionDboardTextView,
          greenRoundedSettingsButton, greenSliderSwitchIconDboardImageView,
          greenSliderSwitchIconDescriptionDboardTextView, indexFingerTapIconDboardImageView,
          indexFingerTapIconDescriptionDboardTextView, logo, mainTitleDboardTextView, settingsBut,
          shareBut);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, a
    // missing share_but is reported by that name, not by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
