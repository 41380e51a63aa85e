/*
 * Builds NotificationViewModel from NotificationUtils, RemoteDataSource and a Context, each held
 * as a provider and read only when get runs. NotificationUtils is itself built with a
 * RemoteDataSource. Whether the view model and its NotificationUtils share one RemoteDataSource
 * depends on the scope the component gives that binding.
 */
package com.zoho.cloudspend.viewmodel;

import android.content.Context;

import com.zoho.cloudspend.network.RemoteDataSource;
import com.zoho.cloudspend.util.NotificationUtils;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  private final Provider<NotificationUtils> notificationUtilsProvider;

  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  private final Provider<Context> contextProvider;

  private NotificationViewModel_Factory(Provider<NotificationUtils> notificationUtilsProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider, Provider<Context> contextProvider) {
    this.notificationUtilsProvider = notificationUtilsProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationViewModel get() {
    // Providers are asked in constructor order and nothing is cached, so two get calls give two
    // view models.
    return newInstance(notificationUtilsProvider.get(), remoteDataSourceProvider.get(), contextProvider.get());
  }

  public static NotificationViewModel_Factory create(
      Provider<NotificationUtils> notificationUtilsProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider, Provider<Context> contextProvider) {
    return new NotificationViewModel_Factory(notificationUtilsProvider, remoteDataSourceProvider, contextProvider);
  }

  /**
   * Direct construction path for callers that already hold all three objects.
   */
  public static NotificationViewModel newInstance(NotificationUtils notificationUtils,
      RemoteDataSource remoteDataSource, Context context) {
    return new NotificationViewModel(notificationUtils, remoteDataSource, context);
  }
}
