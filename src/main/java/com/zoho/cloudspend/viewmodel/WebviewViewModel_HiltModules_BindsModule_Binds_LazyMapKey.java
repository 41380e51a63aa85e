/*
 * Holds the class-name string used as the lazy key for BindsModule's WebviewViewModel map entry.
 */
package com.zoho.cloudspend.viewmodel;

public final class WebviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WebviewViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zoho.cloudspend.viewmodel.WebviewViewModel";
}
