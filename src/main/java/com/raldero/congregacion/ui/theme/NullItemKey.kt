/*
 * Key function that ignores its item and always returns null.
 */
package com.raldero.congregacion.ui.theme

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object NullItemKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
