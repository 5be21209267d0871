/*
 * Gson type token for decoding a list of string-to-string maps.
 */
package com.draretec.colleges.ui.screens.main

import com.google.gson.reflect.TypeToken

class MainScreenTabsTypeToken : TypeToken<List<Map<String, String>>>()
