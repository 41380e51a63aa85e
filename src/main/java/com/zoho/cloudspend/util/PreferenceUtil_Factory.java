/*
 * Supplies PreferenceUtil, which takes no dependencies. create hands out one shared factory, while
 * get still constructs a new PreferenceUtil on each call.
 */
package com.zoho.cloudspend.util;

import dagger.internal.Factory;

public final class PreferenceUtil_Factory implements Factory<PreferenceUtil> {
  @Override
  public PreferenceUtil get() {
    return newInstance();
  }

  public static PreferenceUtil_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PreferenceUtil newInstance() {
    return new PreferenceUtil();
  }

  /**
   * INSTANCE is set up on the first call to create, under the JVM's class-initialisation locking.
   */
  private static final class InstanceHolder {
    static final PreferenceUtil_Factory INSTANCE = new PreferenceUtil_Factory();
  }
}
