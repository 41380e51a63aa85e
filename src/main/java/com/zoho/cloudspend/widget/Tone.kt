package com.zoho.cloudspend.widget

/** Semantic status tone. */
enum class Tone { RED, AMBER, GREEN, BLUE, NEUTRAL }
