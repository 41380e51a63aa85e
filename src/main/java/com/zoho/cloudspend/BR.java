/*
 * Declares one integer id constant, _all, equal to zero.
 */
package com.zoho.cloudspend;

public class BR {
  public static final int _all = 0;
}
