/*
 * Holds the class-name string used as the lazy key for KeyModule's NotificationViewModel key-set
 * entry.
 */
package com.zoho.cloudspend.viewmodel;

public final class NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zoho.cloudspend.viewmodel.NotificationViewModel";
}
