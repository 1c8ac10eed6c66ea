/*
 * A key function that ignores its item and always returns null.
 */
package com.renbelio.operator.ui.screens.stockcount

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
