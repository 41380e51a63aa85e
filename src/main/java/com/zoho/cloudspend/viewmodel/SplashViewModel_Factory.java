/*
 * Builds SplashViewModel from a DataStoreRepository, a RemoteDataSource and an OAuthUtil, each
 * held as a provider that is only read when get runs. RemoteDataSource is itself built with an
 * OAuthUtil. Whether the view model sees the same OAuthUtil as its RemoteDataSource depends on how
 * the component scopes that binding.
 */
package com.zoho.cloudspend.viewmodel;

import com.zoho.cloudspend.data.DataStoreRepository;
import com.zoho.cloudspend.network.OAuthUtil;
import com.zoho.cloudspend.network.RemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<DataStoreRepository> repositoryProvider;

  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  private final Provider<OAuthUtil> oAuthUtilProvider;

  private SplashViewModel_Factory(Provider<DataStoreRepository> repositoryProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<OAuthUtil> oAuthUtilProvider) {
    this.repositoryProvider = repositoryProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.oAuthUtilProvider = oAuthUtilProvider;
  }

  @Override
  public SplashViewModel get() {
    // Arguments resolve left to right in constructor order, and each call builds a new view model.
    return newInstance(repositoryProvider.get(), remoteDataSourceProvider.get(), oAuthUtilProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<DataStoreRepository> repositoryProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<OAuthUtil> oAuthUtilProvider) {
    return new SplashViewModel_Factory(repositoryProvider, remoteDataSourceProvider, oAuthUtilProvider);
  }

  /**
   * Lets a caller that holds all three objects construct the view model without providers.
   */
  public static SplashViewModel newInstance(DataStoreRepository repository,
      RemoteDataSource remoteDataSource, OAuthUtil oAuthUtil) {
    return new SplashViewModel(repository, remoteDataSource, oAuthUtil);
  }
}
