/*
 * Holds the class-name string used as the lazy key for BindsModule's NotificationViewModel map
 * entry.
 */
package com.zoho.cloudspend.viewmodel;

public final class NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zoho.cloudspend.viewmodel.NotificationViewModel";
}
