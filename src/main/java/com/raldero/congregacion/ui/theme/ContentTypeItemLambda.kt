/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.raldero.congregacion.ui.theme

class ContentTypeItemLambda(val contentType: (Any?) -> Any?, val items: List<*>)
    : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
