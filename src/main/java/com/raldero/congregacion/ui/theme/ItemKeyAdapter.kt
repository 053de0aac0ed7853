/*
 * Adapts an item-to-key function to take a list index, reading the item at that position before
 * calling it.
 */
package com.raldero.congregacion.ui.theme

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class ItemKeyAdapter(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
