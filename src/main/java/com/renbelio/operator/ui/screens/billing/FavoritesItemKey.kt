/*
 * Maps a grid index to the key of the item there.
 */
package com.renbelio.operator.ui.screens.billing

class FavoritesItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
