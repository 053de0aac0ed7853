package com.raldero.congregacion.ui.theme

// Default content type for list items: none.
object InformesItemsDefaultKey : (Any?) -> Any? {
    /**
     * Ignores the item. Every call yields null, whatever the input.
     */
    override fun invoke(item: Any?): Nothing? = null
}
