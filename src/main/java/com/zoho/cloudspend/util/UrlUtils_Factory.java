/*
 * Creates UrlUtils objects for Dagger from a Context provider. get fetches the Context at call
 * time and newInstance invokes the constructor, so each call returns a new UrlUtils.
 */
package com.zoho.cloudspend.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UrlUtils_Factory implements Factory<UrlUtils> {
  private final Provider<Context> contextProvider;

  private UrlUtils_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UrlUtils get() {
    return newInstance(contextProvider.get());
  }

  public static UrlUtils_Factory create(Provider<Context> contextProvider) {
    return new UrlUtils_Factory(contextProvider);
  }

  public static UrlUtils newInstance(Context context) {
    return new UrlUtils(context);
  }
}
