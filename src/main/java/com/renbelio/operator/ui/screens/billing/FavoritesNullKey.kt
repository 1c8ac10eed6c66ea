package com.renbelio.operator.ui.screens.billing

/**
 * Ignores the index and always returns null for every item.
 */
object FavoritesNullKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return null
    }
}
