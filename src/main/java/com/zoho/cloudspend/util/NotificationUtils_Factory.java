/*
 * Builds NotificationUtils from a RemoteDataSource and an OAuthUtil taken from two providers on
 * each get. RemoteDataSource is itself built with an OAuthUtil. Whether both end up sharing one
 * OAuthUtil depends on how the component scopes that binding, not on this class.
 */
package com.zoho.cloudspend.util;

import com.zoho.cloudspend.network.OAuthUtil;
import com.zoho.cloudspend.network.RemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationUtils_Factory implements Factory<NotificationUtils> {
  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  private final Provider<OAuthUtil> oAuthUtilProvider;

  private NotificationUtils_Factory(Provider<RemoteDataSource> remoteDataSourceProvider,
      Provider<OAuthUtil> oAuthUtilProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.oAuthUtilProvider = oAuthUtilProvider;
  }

  @Override
  public NotificationUtils get() {
    // Arguments are resolved left to right, RemoteDataSource first, and each call constructs a new
    // NotificationUtils.
    return newInstance(remoteDataSourceProvider.get(), oAuthUtilProvider.get());
  }

  public static NotificationUtils_Factory create(
      Provider<RemoteDataSource> remoteDataSourceProvider, Provider<OAuthUtil> oAuthUtilProvider) {
    return new NotificationUtils_Factory(remoteDataSourceProvider, oAuthUtilProvider);
  }

  public static NotificationUtils newInstance(RemoteDataSource remoteDataSource,
      OAuthUtil oAuthUtil) {
    return new NotificationUtils(remoteDataSource, oAuthUtil);
  }
}
