/*
 * Draws one category row of a lazy list. It reads the name-count pair at index i, works out that
 * count's share of the total, and puts an icon picked by category name in front of the label.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class FilaCategoriaItemContent(val items: List<Pair<String, Int>>, val totalPeticiones: Int) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    // i must be a valid index into items.
    val (cat, cnt) = items[i]
    // A fraction of the total, e.g. 3 of 12 gives 0.25; a zero total gives 0 instead of dividing
    // by zero.
    val pct = if (totalPeticiones > 0) cnt.toFloat() / totalPeticiones else 0f
    val icon =
            when (cat) {
              "FAMILIA" -> "\ud83c\udfe0"
              "SALUD" -> "\ud83e\ude7a"
              "TRABAJO" -> "\ud83d\udcbc"
              "FINANZAS" -> "\ud83d\udcb0"
              "JUVENTUD" -> "\ud83d\ude4c"
              else -> "\ud83d\ude4f"
            }
    RowFilaCategoria("$icon $cat", cnt, pct)
  }
}
