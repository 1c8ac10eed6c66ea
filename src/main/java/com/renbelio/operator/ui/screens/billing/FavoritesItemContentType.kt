/*
 * Maps a grid index to the content type of the item at that index.
 */
package com.renbelio.operator.ui.screens.billing

class FavoritesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
