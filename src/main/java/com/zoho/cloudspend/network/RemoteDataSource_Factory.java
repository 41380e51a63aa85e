/*
 * Builds RemoteDataSource from a UrlUtils and an OAuthUtil, each drawn from its own provider on
 * every get call.
 */
package com.zoho.cloudspend.network;

import com.zoho.cloudspend.util.UrlUtils;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemoteDataSource_Factory implements Factory<RemoteDataSource> {
  private final Provider<UrlUtils> urlUtilsProvider;

  private final Provider<OAuthUtil> oAuthUtilProvider;

  private RemoteDataSource_Factory(Provider<UrlUtils> urlUtilsProvider,
      Provider<OAuthUtil> oAuthUtilProvider) {
    this.urlUtilsProvider = urlUtilsProvider;
    this.oAuthUtilProvider = oAuthUtilProvider;
  }

  @Override
  public RemoteDataSource get() {
    // Java evaluates the arguments left to right, so UrlUtils is fetched first; if that provider
    // throws, the OAuthUtil provider is never asked.
    return newInstance(urlUtilsProvider.get(), oAuthUtilProvider.get());
  }

  public static RemoteDataSource_Factory create(Provider<UrlUtils> urlUtilsProvider,
      Provider<OAuthUtil> oAuthUtilProvider) {
    return new RemoteDataSource_Factory(urlUtilsProvider, oAuthUtilProvider);
  }

  /**
   * Skips the providers when the caller already holds both dependencies.
   */
  public static RemoteDataSource newInstance(UrlUtils urlUtils, OAuthUtil oAuthUtil) {
    return new RemoteDataSource(urlUtils, oAuthUtil);
  }
}
