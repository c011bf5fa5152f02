/*
 * Creates PaywallViewModel for Dagger without dependencies; create() hands out one shared factory,
 * and each get() call constructs a separate view model.
 */
package com.av.adblocker.ui.paywall;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PaywallViewModel_Factory implements Factory<PaywallViewModel> {
  @Override
  public PaywallViewModel get() {
    return newInstance();
  }

  public static PaywallViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PaywallViewModel newInstance() {
    return new PaywallViewModel();
  }

  // The nested holder creates the shared factory lazily, on first access through create().
  private static final class InstanceHolder {
    static final PaywallViewModel_Factory INSTANCE = new PaywallViewModel_Factory();
  }
}
