/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.zoho.cloudspend;

public final class CloudSpendApplication_ComponentTreeDeps {
}
