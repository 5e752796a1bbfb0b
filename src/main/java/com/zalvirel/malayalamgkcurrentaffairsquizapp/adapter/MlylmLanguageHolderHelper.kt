/*
 * Declares a callback that receives a language string when an item is clicked.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.adapter

interface MlylmLanguageHolderHelper {
    fun onItemClick(language: String)
}
