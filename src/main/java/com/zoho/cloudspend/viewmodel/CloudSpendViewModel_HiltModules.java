/*
 * Registers CloudSpendViewModel with Hilt's view model lookup through two Dagger modules that
 * share one class key. BindsModule puts the instance into a map as a ViewModel, and KeyModule adds
 * the key to a key set.
 */
package com.zoho.cloudspend.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CloudSpendViewModel_HiltModules {
  private CloudSpendViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CloudSpendViewModel.class)
    public abstract ViewModel binds(CloudSpendViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CloudSpendViewModel.class)
    public static boolean provide() {
      // The value is always true; only the presence of the key in the set matters.
      return true;
    }
  }
}
