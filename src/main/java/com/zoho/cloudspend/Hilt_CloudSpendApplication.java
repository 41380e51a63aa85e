/*
 * Application base class that owns the singleton Dagger component through an
 * ApplicationComponentManager and injects the application's members once, at the start of
 * onCreate.
 */
package com.zoho.cloudspend;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Written by hand: what Hilt's Gradle plugin generates for @HiltAndroidApp CloudSpendApplication (Hilt 2.59.2). */
public abstract class Hilt_CloudSpendApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager asks this supplier for the component, which is built with an
   * ApplicationContextModule wrapping this application.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerCloudSpendApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_CloudSpendApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before Application.onCreate, so members are set by the time a subclass's
    // super.onCreate call returns.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before injecting, so any later call does nothing.
      injected = true;
      ((CloudSpendApplication_GeneratedInjector) generatedComponent()).injectCloudSpendApplication(UnsafeCasts.<CloudSpendApplication>unsafeCast(this));
    }
  }
}
