package com.renbelio.operator.ui.screens.billing

/**
 * Ignores the item and returns null for every one: all favourites share one content type.
 */
object FavoritesNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
