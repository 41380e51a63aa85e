/*
 * Supplies CloudSpendApplication objects to Dagger. create always returns one shared factory,
 * built lazily in InstanceHolder, while get and newInstance build a new application object on
 * every call.
 */
package com.zoho.cloudspend;

import dagger.internal.Factory;

public final class CloudSpendApplication_Factory implements Factory<CloudSpendApplication> {
  @Override
  public CloudSpendApplication get() {
    return newInstance();
  }

  public static CloudSpendApplication_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CloudSpendApplication newInstance() {
    return new CloudSpendApplication();
  }

  private static final class InstanceHolder {
    static final CloudSpendApplication_Factory INSTANCE = new CloudSpendApplication_Factory();
  }
}
