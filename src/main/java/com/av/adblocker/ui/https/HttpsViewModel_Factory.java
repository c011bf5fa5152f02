/*
 * Builds HttpsViewModel for Dagger with no inputs, so a single shared factory serves all callers
 * and each get() returns a new view model.
 */
package com.av.adblocker.ui.https;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HttpsViewModel_Factory implements Factory<HttpsViewModel> {
  @Override
  public HttpsViewModel get() {
    return newInstance();
  }

  public static HttpsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpsViewModel newInstance() {
    return new HttpsViewModel();
  }

  // The holder class delays creating the shared factory until create() first reads it.
  private static final class InstanceHolder {
    static final HttpsViewModel_Factory INSTANCE = new HttpsViewModel_Factory();
  }
}
