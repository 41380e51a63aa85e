/*
 * Builds WebviewViewModel from a DataStoreRepository, an OAuthUtil, a Context and a UrlUtils, each
 * held as a provider and read only inside get. UrlUtils is also built from a Context. Whether the
 * view model and its UrlUtils hold the same Context is decided by the component's bindings, not
 * here.
 */
package com.zoho.cloudspend.viewmodel;

import android.content.Context;

import com.zoho.cloudspend.data.DataStoreRepository;
import com.zoho.cloudspend.network.OAuthUtil;
import com.zoho.cloudspend.util.UrlUtils;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WebviewViewModel_Factory implements Factory<WebviewViewModel> {
  private final Provider<DataStoreRepository> repositoryProvider;

  private final Provider<OAuthUtil> oAuthUtilProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UrlUtils> urlUtilsProvider;

  private WebviewViewModel_Factory(Provider<DataStoreRepository> repositoryProvider,
      Provider<OAuthUtil> oAuthUtilProvider, Provider<Context> contextProvider,
      Provider<UrlUtils> urlUtilsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.oAuthUtilProvider = oAuthUtilProvider;
    this.contextProvider = contextProvider;
    this.urlUtilsProvider = urlUtilsProvider;
  }

  @Override
  public WebviewViewModel get() {
    // Providers are asked in constructor order, repository first and UrlUtils last. Nothing is
    // cached, so each call yields a new view model.
    return newInstance(repositoryProvider.get(), oAuthUtilProvider.get(), contextProvider.get(), urlUtilsProvider.get());
  }

  /**
   * The four parameter types all differ, so a misordered call fails to compile.
   */
  public static WebviewViewModel_Factory create(Provider<DataStoreRepository> repositoryProvider,
      Provider<OAuthUtil> oAuthUtilProvider, Provider<Context> contextProvider,
      Provider<UrlUtils> urlUtilsProvider) {
    return new WebviewViewModel_Factory(repositoryProvider, oAuthUtilProvider, contextProvider, urlUtilsProvider);
  }

  public static WebviewViewModel newInstance(DataStoreRepository repository, OAuthUtil oAuthUtil,
      Context context, UrlUtils urlUtils) {
    return new WebviewViewModel(repository, oAuthUtil, context, urlUtils);
  }
}
