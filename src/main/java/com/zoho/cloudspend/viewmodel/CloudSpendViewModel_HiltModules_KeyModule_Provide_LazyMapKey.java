/*
 * Holds the class-name string used as the lazy key for KeyModule's CloudSpendViewModel key-set
 * entry.
 */
package com.zoho.cloudspend.viewmodel;

public final class CloudSpendViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CloudSpendViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zoho.cloudspend.viewmodel.CloudSpendViewModel";
}
