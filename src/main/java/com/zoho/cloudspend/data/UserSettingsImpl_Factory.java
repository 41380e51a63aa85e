/*
 * Creates UserSettingsImpl objects for the Dagger graph. get reads a Context from the stored
 * provider and passes it to newInstance, which calls the constructor. Each get call therefore
 * yields a new object unless the component caches it.
 */
package com.zoho.cloudspend.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserSettingsImpl_Factory implements Factory<UserSettingsImpl> {
  private final Provider<Context> contextProvider;

  private UserSettingsImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSettingsImpl get() {
    return newInstance(contextProvider.get());
  }

  public static UserSettingsImpl_Factory create(Provider<Context> contextProvider) {
    return new UserSettingsImpl_Factory(contextProvider);
  }

  public static UserSettingsImpl newInstance(Context context) {
    return new UserSettingsImpl(context);
  }
}
