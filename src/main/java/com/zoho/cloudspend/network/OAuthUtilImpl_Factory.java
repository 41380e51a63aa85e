/*
 * Creates OAuthUtilImpl objects for Dagger: get pulls a Context from the provider and newInstance
 * passes it to the constructor, giving a new object on each call.
 */
package com.zoho.cloudspend.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OAuthUtilImpl_Factory implements Factory<OAuthUtilImpl> {
  private final Provider<Context> contextProvider;

  private OAuthUtilImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OAuthUtilImpl get() {
    return newInstance(contextProvider.get());
  }

  public static OAuthUtilImpl_Factory create(Provider<Context> contextProvider) {
    return new OAuthUtilImpl_Factory(contextProvider);
  }

  /**
   * Static, so the component can build the object directly when it already holds a Context.
   */
  public static OAuthUtilImpl newInstance(Context context) {
    return new OAuthUtilImpl(context);
  }
}
