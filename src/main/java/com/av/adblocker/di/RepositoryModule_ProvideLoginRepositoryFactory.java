/*
 * Dagger factory that builds a LoginRepository from a LoginDataSource taken from an injected
 * Provider. Each get() resolves a data source, passes it to RepositoryModule, and rejects a null
 * result, so a new repository is requested on every call.
 */
package com.av.adblocker.di;

import com.av.adblocker.data.LoginDataSource;
import com.av.adblocker.data.LoginRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RepositoryModule_ProvideLoginRepositoryFactory implements Factory<LoginRepository> {
  private final Provider<LoginDataSource> dataSourceProvider;

  private RepositoryModule_ProvideLoginRepositoryFactory(Provider<LoginDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public LoginRepository get() {
    // The provider is queried on each call, so whether the data source is shared depends on how
    // that provider is scoped.
    return provideLoginRepository(dataSourceProvider.get());
  }

  public static RepositoryModule_ProvideLoginRepositoryFactory create(
      Provider<LoginDataSource> dataSourceProvider) {
    return new RepositoryModule_ProvideLoginRepositoryFactory(dataSourceProvider);
  }

  public static LoginRepository provideLoginRepository(LoginDataSource dataSource) {
    // A null return from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideLoginRepository(dataSource));
  }
}
