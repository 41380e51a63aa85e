package com.zoho.cloudspend.viewmodel;

/**
 * Holds the class-name string used as the lazy key for BindsModule's CloudSpendViewModel map
 * entry.
 */
public final class CloudSpendViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CloudSpendViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zoho.cloudspend.viewmodel.CloudSpendViewModel";
}
