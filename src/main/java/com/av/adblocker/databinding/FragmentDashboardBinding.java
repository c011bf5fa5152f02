/*
 * Holds typed references to the views of the dashboard fragment layout, so callers can reach each
 * widget without repeated id lookups. A caller gets an instance from inflate, which inflates the
 * layout and passes the root to bind, or calls bind directly when the view already exists. bind
 * looks up each listed child by id, stops at the first absent one and throws with that id's
 * resource name. Only when every lookup succeeds does it build the binding through the private
 * constructor, which keeps nothing but these final view references.
 */
package com.av.adblocker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.av.adblocker.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Top view of the layout, cast to ConstraintLayout in bind. It stays private and is reached
   * through getRoot, as the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group applies its visibility to each view it references, so changing
   * visibility on this field shows or hides a whole set of widgets at once; the other two Group
   * fields behave the same way.
   */
  @NonNull
  public final Group amberServiceStatusRelatedWidgetGroup;

  @NonNull
  public final Group carousalWidgetsGroup;

  @NonNull
  public final AppCompatButton enableNowButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageViewStat1;

  @NonNull
  public final ImageView imageViewStat2;

  @NonNull
  public final ImageView imageViewStat3;

  /**
   * The page indicator and the pager are held as separate views; nothing in this class links the
   * tab layout to the pager or sets an adapter.
   */
  @NonNull
  public final TabLayout notificationCarousalPageIndicatorTabLayout;

  @NonNull
  public final ViewPager2 notificationCarousalViewPager;

  @NonNull
  public final TextView primaryTextView;

  @NonNull
  public final TextView secondaryTextView;

  @NonNull
  public final ImageView serviceStatusColor;

  @NonNull
  public final ImageView settingsBut;

  @NonNull
  public final ImageView shareBut;

  @NonNull
  public final Space space1;

  @NonNull
  public final Space space2;

  /**
   * A nested ConstraintLayout found by id under the root, so it is a different object from
   * rootView.
   */
  @NonNull
  public final ConstraintLayout statsConstraintLayout;

  @NonNull
  public final TextView textViewStat1;

  @NonNull
  public final TextView textViewStat2;

  @NonNull
  public final TextView textViewStat3;

  @NonNull
  public final Group widgetGroupAssociatedWithStats;

  private FragmentDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group amberServiceStatusRelatedWidgetGroup,
      @NonNull Group carousalWidgetsGroup, @NonNull AppCompatButton enableNowButton,
      @NonNull ImageView imageView, @NonNull ImageView imageViewStat1,
      @NonNull ImageView imageViewStat2, @NonNull ImageView imageViewStat3,
      @NonNull TabLayout notificationCarousalPageIndicatorTabLayout,
      @NonNull ViewPager2 notificationCarousalViewPager, @NonNull TextView primaryTextView,
      @NonNull TextView secondaryTextView, @NonNull ImageView serviceStatusColor,
      @NonNull ImageView settingsBut, @NonNull ImageView shareBut, @NonNull Space space1,
      @NonNull Space space2, @NonNull ConstraintLayout statsConstraintLayout,
      @NonNull TextView textViewStat1, @NonNull TextView textViewStat2,
      @NonNull TextView textViewStat3, @NonNull Group widgetGroupAssociatedWithStats) {
    this.rootView = rootView;
    this.amberServiceStatusRelatedWidgetGroup = amberServiceStatusRelatedWidgetGroup;
    this.carousalWidgetsGroup = carousalWidgetsGroup;
    this.enableNowButton = enableNowButton;
    this.imageView = imageView;
    this.imageViewStat1 = imageViewStat1;
    this.imageViewStat2 = imageViewStat2;
    this.imageViewStat3 = imageViewStat3;
    this.notificationCarousalPageIndicatorTabLayout = notificationCarousalPageIndicatorTabLayout;
    this.notificationCarousalViewPager = notificationCarousalViewPager;
    this.primaryTextView = primaryTextView;
    this.secondaryTextView = secondaryTextView;
    this.serviceStatusColor = serviceStatusColor;
    this.settingsBut = settingsBut;
    this.shareBut = shareBut;
    this.space1 = space1;
    this.space2 = space2;
    this.statsConstraintLayout = statsConstraintLayout;
    this.textViewStat1 = textViewStat1;
    this.textViewStat2 = textViewStat2;
    this.textViewStat3 = textViewStat3;
    this.widgetGroupAssociatedWithStats = widgetGroupAssociatedWithStats;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater has nothing to build layout params from, so the returned
   * root carries none from the XML's layout_* attributes.
   */
  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent still lets LayoutInflater
    // build matching layout params, and the call then returns the inflated root rather than the
    // parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    // Attaching is done by hand, so when attachToParent is true the parent must be non-null
    // because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout; each lookup searches below rootView for
   * the given id.
   */
  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // failed lookup and can be turned into a name.
    int id;
    // A null lookup breaks out of this block and skips the remaining lookups and the constructor;
    // the block can only end by a break or by the return at its end.
    missingId: {
      // Lookups run in field order, and the first absent view decides the message. For example, if
      // amberServiceStatusRelatedWidgetGroup is found but carousalWidgetsGroup is not, id equals
      // R.id.carousalWidgetsGroup at the break and nothing after it is looked up.
      id = R.id.amberServiceStatusRelatedWidgetGroup;
      Group amberServiceStatusRelatedWidgetGroup = ViewBindings.findChildViewById(rootView, id);
      if (amberServiceStatusRelatedWidgetGroup == null) {
        break missingId;
      }

      id = R.id.carousalWidgetsGroup;
      Group carousalWidgetsGroup = ViewBindings.findChildViewById(rootView, id);
      if (carousalWidgetsGroup == null) {
        break missingId;
      }

      // Some resource ids use underscores, such as enable_now_button, settings_but and share_but,
      // while the fields use camel case; each constant must match the layout's spelling.
      id = R.id.enable_now_button;
      AppCompatButton enableNowButton = ViewBindings.findChildViewById(rootView, id);
      if (enableNowButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageViewStat1;
      ImageView imageViewStat1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStat1 == null) {
        break missingId;
      }

      id = R.id.imageViewStat2;
      ImageView imageViewStat2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStat2 == null) {
        break missingId;
      }

      id = R.id.imageViewStat3;
      ImageView imageViewStat3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStat3 == null) {
        break missingId;
      }

      id = R.id.notificationCarousalPageIndicatorTabLayout;
      TabLayout notificationCarousalPageIndicatorTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationCarousalPageIndicatorTabLayout == null) {
        break missingId;
      }

      id = R.id.notificationCarousalViewPager;
      ViewPager2 notificationCarousalViewPager = ViewBindings.findChildViewById(rootView, id);
      if (notificationCarousalViewPager == null) {
        break missingId;
      }

      id = R.id.primaryTextView;
      TextView primaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (primaryTextView == null) {
        break missingId;
      }

      id = R.id.secondaryTextView;
      TextView secondaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextView == null) {
        break missingId;
      }

      id = R.id.serviceStatusColor;
      ImageView serviceStatusColor = ViewBindings.findChildViewById(rootView, id);
      if (serviceStatusColor == null) {
        break missingId;
      }

      id = R.id.settings_but;
      ImageView settingsBut = ViewBindings.findChildViewById(rootView, id);
      if (settingsBut == null) {
        break missingId;
      }

      id = R.id.share_but;
      ImageView shareBut = ViewBindings.findChildViewById(rootView, id);
      if (shareBut == null) {
        break missingId;
      }

      id = R.id.space1;
      Space space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.space2;
      Space space2 = ViewBindings.findChildViewById(rootView, id);
      if (space2 == null) {
        break missingId;
      }

      id = R.id.statsConstraintLayout;
      ConstraintLayout statsConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsConstraintLayout == null) {
        break missingId;
      }

      id = R.id.textViewStat1;
      TextView textViewStat1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStat1 == null) {
        break missingId;
      }

      id = R.id.textViewStat2;
      TextView textViewStat2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStat2 == null) {
        break missingId;
      }

      id = R.id.textViewStat3;
      TextView textViewStat3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStat3 == null) {
        break missingId;
      }

      id = R.id.widgetGroupAssociatedWithStats;
      Group widgetGroupAssociatedWithStats = ViewBindings.findChildViewById(rootView, id);
      if (widgetGroupAssociatedWithStats == null) {
        break missingId;
      }

      // Casting rootView means a root of another type throws ClassCastException, even when every
      // child was found.
      return new FragmentDashboardBinding((ConstraintLayout) rootView,
          amberServiceStatusRelatedWidgetGroup, carousalWidgetsGroup, enableNowButton, imageView,
          imageViewStat1, imageViewStat2, imageViewStat3, notificationCarousalPageIndicatorTabLayout,
          notificationCarousalViewPager, primaryTextView, secondaryTextView, serviceStatusColor,
          settingsBut, shareBut, space1, space2, statsConstraintLayout, textViewStat1, textViewStat2,
          textViewStat3, widgetGroupAssociatedWithStats);
    }
    // getResourceName gives the package-qualified name, for example one ending in :id/share_but,
    // so the message names the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // An absent view fails here, at bind time, rather than later through a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
