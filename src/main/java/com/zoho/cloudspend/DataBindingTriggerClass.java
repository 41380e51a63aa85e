/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.zoho.cloudspend;

public class DataBindingTriggerClass {
}
