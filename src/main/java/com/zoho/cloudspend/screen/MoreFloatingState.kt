/*
 * Holds one of two states, Expanded or Collapsed, for a toggling element.
 */
package com.zoho.cloudspend.screen

enum class MoreFloatingState {
    Expanded,
    Collapsed
}
