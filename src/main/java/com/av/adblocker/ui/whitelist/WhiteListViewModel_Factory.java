/*
 * Builds WhiteListViewModel for Dagger from an Application obtained through a provider: create()
 * wraps the provider in a new factory, and each get() asks it for the Application and passes that
 * to the constructor.
 */
package com.av.adblocker.ui.whitelist;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhiteListViewModel_Factory implements Factory<WhiteListViewModel> {
  // Read on every get() rather than at construction, so the Application is fetched only when a
  // view model is built.
  private final Provider<Application> applicationProvider;

  private WhiteListViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WhiteListViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static WhiteListViewModel_Factory create(Provider<Application> applicationProvider) {
    return new WhiteListViewModel_Factory(applicationProvider);
  }

  // Lets callers that already hold the Application build the view model without a provider.
  public static WhiteListViewModel newInstance(Application application) {
    return new WhiteListViewModel(application);
  }
}
