package com.renbelio.operator.ui.screens.stockcount

/** Default LazyList `contentType` callback: every item has a null content type. */
internal object NullContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
