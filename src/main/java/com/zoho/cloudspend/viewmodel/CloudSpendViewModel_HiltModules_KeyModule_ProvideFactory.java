/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. create returns one shared, stateless
 * instance from a lazily loaded holder, and get boxes the true that the module method returns.
 */
package com.zoho.cloudspend.viewmodel;

import dagger.internal.Factory;

public final class CloudSpendViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CloudSpendViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CloudSpendViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CloudSpendViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CloudSpendViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
