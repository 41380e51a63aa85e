/*
 * Registers WebviewViewModel with Hilt's view model lookup. BindsModule puts the instance into a
 * class-keyed map as a ViewModel, and KeyModule adds the same class key to a key set.
 */
package com.zoho.cloudspend.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WebviewViewModel_HiltModules {
  private WebviewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(WebviewViewModel.class)
    public abstract ViewModel binds(WebviewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(WebviewViewModel.class)
    public static boolean provide() {
      // The constant true carries no data; only the presence of the key counts.
      return true;
    }
  }
}
