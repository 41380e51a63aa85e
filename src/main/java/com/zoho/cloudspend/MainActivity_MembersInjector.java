/*
 * Fills four MainActivity fields from Dagger providers. create stores the providers. injectMembers
 * then takes one value from each provider in a fixed order and passes it to a static setter that
 * writes the matching field directly. Each setter can also be called alone to set a single field
 * without using the providers.
 */
package com.zoho.cloudspend;

import com.zoho.cloudspend.data.UserSettings;
import com.zoho.cloudspend.network.OAuthUtil;
import com.zoho.cloudspend.util.PreferenceUtil;
import com.zoho.cloudspend.viewmodel.SplashViewModel;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Only the providers are stored, not the values, so no dependency is resolved until
   * injectMembers runs.
   */
  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<SplashViewModel> splashViewModelProvider;

  private final Provider<PreferenceUtil> zPreferenceUtilProvider;

  private final Provider<OAuthUtil> oAuthUtilProvider;

  private MainActivity_MembersInjector(Provider<UserSettings> userSettingsProvider,
      Provider<SplashViewModel> splashViewModelProvider,
      Provider<PreferenceUtil> zPreferenceUtilProvider, Provider<OAuthUtil> oAuthUtilProvider) {
    this.userSettingsProvider = userSettingsProvider;
    this.splashViewModelProvider = splashViewModelProvider;
    this.zPreferenceUtilProvider = zPreferenceUtilProvider;
    this.oAuthUtilProvider = oAuthUtilProvider;
  }

  /**
   * get is called on every provider each time this runs; whether the same objects come back
   * depends on how each binding is scoped.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectUserSettings(instance, userSettingsProvider.get());
    injectSplashViewModel(instance, splashViewModelProvider.get());
    injectZPreferenceUtil(instance, zPreferenceUtilProvider.get());
    injectOAuthUtil(instance, oAuthUtilProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<UserSettings> userSettingsProvider,
      Provider<SplashViewModel> splashViewModelProvider,
      Provider<PreferenceUtil> zPreferenceUtilProvider, Provider<OAuthUtil> oAuthUtilProvider) {
    return new MainActivity_MembersInjector(userSettingsProvider, splashViewModelProvider, zPreferenceUtilProvider, oAuthUtilProvider);
  }

  /**
   * Writes the field directly, so MainActivity.userSettings must be visible within this package
   * and cannot be private.
   */
  public static void injectUserSettings(MainActivity instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectSplashViewModel(MainActivity instance, SplashViewModel splashViewModel) {
    instance.splashViewModel = splashViewModel;
  }

  public static void injectZPreferenceUtil(MainActivity instance, PreferenceUtil zPreferenceUtil) {
    instance.zPreferenceUtil = zPreferenceUtil;
  }

  public static void injectOAuthUtil(MainActivity instance, OAuthUtil oAuthUtil) {
    instance.oAuthUtil = oAuthUtil;
  }
}
