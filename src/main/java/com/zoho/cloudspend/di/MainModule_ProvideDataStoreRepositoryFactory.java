/*
 * Supplies DataStoreRepository to Dagger by passing a Context from the provider to the
 * provideDataStoreRepository method of the MainModule singleton. get runs that method again on
 * each call, so any reuse of the repository depends on how the component scopes it.
 */
package com.zoho.cloudspend.di;

import android.content.Context;

import com.zoho.cloudspend.data.DataStoreRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MainModule_ProvideDataStoreRepositoryFactory implements Factory<DataStoreRepository> {
  private final Provider<Context> contextProvider;

  private MainModule_ProvideDataStoreRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStoreRepository get() {
    return provideDataStoreRepository(contextProvider.get());
  }

  public static MainModule_ProvideDataStoreRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new MainModule_ProvideDataStoreRepositoryFactory(contextProvider);
  }

  public static DataStoreRepository provideDataStoreRepository(Context context) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(MainModule.INSTANCE.provideDataStoreRepository(context));
  }
}
