/*
 * Builds CloudSpendViewModel from seven dependencies: DataStoreRepository, OAuthUtil,
 * NotificationUtils, RemoteDataSource, UrlUtils, PreferenceUtil and UserSettings, each held as a
 * provider. Nothing is resolved when the factory is constructed. Every get call asks all seven
 * providers for a value and passes the results straight to the constructor. Any sharing or reuse
 * of those objects between view models is therefore decided by the component that supplies the
 * providers, not by this class.
 */
package com.zoho.cloudspend.viewmodel;

import com.zoho.cloudspend.data.DataStoreRepository;
import com.zoho.cloudspend.data.UserSettings;
import com.zoho.cloudspend.network.OAuthUtil;
import com.zoho.cloudspend.network.RemoteDataSource;
import com.zoho.cloudspend.util.NotificationUtils;
import com.zoho.cloudspend.util.PreferenceUtil;
import com.zoho.cloudspend.util.UrlUtils;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudSpendViewModel_Factory implements Factory<CloudSpendViewModel> {
  private final Provider<DataStoreRepository> repositoryProvider;

  private final Provider<OAuthUtil> oAuthUtilProvider;

  private final Provider<NotificationUtils> notificationUtilsProvider;

  private final Provider<RemoteDataSource> remoteDataSourceProvider;

  private final Provider<UrlUtils> urlUtilsProvider;

  /**
   * Supplies the PreferenceUtil argument; the field name follows newInstance's parameter
   * zPreferenceUtil.
   */
  private final Provider<PreferenceUtil> zPreferenceUtilProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private CloudSpendViewModel_Factory(Provider<DataStoreRepository> repositoryProvider,
      Provider<OAuthUtil> oAuthUtilProvider, Provider<NotificationUtils> notificationUtilsProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider, Provider<UrlUtils> urlUtilsProvider,
      Provider<PreferenceUtil> zPreferenceUtilProvider,
      Provider<UserSettings> userSettingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.oAuthUtilProvider = oAuthUtilProvider;
    this.notificationUtilsProvider = notificationUtilsProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.urlUtilsProvider = urlUtilsProvider;
    this.zPreferenceUtilProvider = zPreferenceUtilProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public CloudSpendViewModel get() {
    // Providers are queried left to right in constructor order, so one that throws stops all later
    // ones from being asked. No result is cached here, so two get calls build two separate view
    // models.
    return newInstance(repositoryProvider.get(), oAuthUtilProvider.get(), notificationUtilsProvider.get(), remoteDataSourceProvider.get(), urlUtilsProvider.get(), zPreferenceUtilProvider.get(), userSettingsProvider.get());
  }

  /**
   * All seven parameter types differ, so passing providers in the wrong order fails to compile
   * rather than wiring the wrong dependency.
   */
  public static CloudSpendViewModel_Factory create(
      Provider<DataStoreRepository> repositoryProvider, Provider<OAuthUtil> oAuthUtilProvider,
      Provider<NotificationUtils> notificationUtilsProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider, Provider<UrlUtils> urlUtilsProvider,
      Provider<PreferenceUtil> zPreferenceUtilProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new CloudSpendViewModel_Factory(repositoryProvider, oAuthUtilProvider, notificationUtilsProvider, remoteDataSourceProvider, urlUtilsProvider, zPreferenceUtilProvider, userSettingsProvider);
  }

  /**
   * Lets a caller that already holds the seven objects construct the view model without going
   * through providers.
   */
  public static CloudSpendViewModel newInstance(DataStoreRepository repository,
      OAuthUtil oAuthUtil, NotificationUtils notificationUtils,
      RemoteDataSource remoteDataSource, UrlUtils urlUtils, PreferenceUtil zPreferenceUtil,
      UserSettings userSettings) {
    return new CloudSpendViewModel(repository, oAuthUtil, notificationUtils, remoteDataSource, urlUtils, zPreferenceUtil, userSettings);
  }
}
