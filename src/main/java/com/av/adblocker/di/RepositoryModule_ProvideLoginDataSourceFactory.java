/*
 * Dagger factory for the LoginDataSource binding, shared as one lazily created instance through
 * InstanceHolder. Each get() asks RepositoryModule again, and this factory keeps no cached value.
 */
package com.av.adblocker.di;

import com.av.adblocker.data.LoginDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideLoginDataSourceFactory implements Factory<LoginDataSource> {
  @Override
  public LoginDataSource get() {
    return provideLoginDataSource();
  }

  public static RepositoryModule_ProvideLoginDataSourceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LoginDataSource provideLoginDataSource() {
    // checkNotNullFromProvides throws a NullPointerException if the module's provides method
    // returns null.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideLoginDataSource());
  }

  /**
   * The holder class is loaded only on the first create(), which gives lazy, thread-safe singleton
   * creation.
   */
  private static final class InstanceHolder {
    static final RepositoryModule_ProvideLoginDataSourceFactory INSTANCE = new RepositoryModule_ProvideLoginDataSourceFactory();
  }
}
