/*
 * Supplies a Boolean for Dagger. Both get and the static provide delegate to
 * WebviewViewModel_HiltModules.KeyModule.provide. create always returns one shared instance.
 */
package com.zoho.cloudspend.viewmodel;

import dagger.internal.Factory;

public final class WebviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WebviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WebviewViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder builds the one instance on the first use of create.
   */
  private static final class InstanceHolder {
    static final WebviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WebviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
