/*
 * Sorts name-count pairs by count, largest first, and ignores the name.
 */
package com.raldero.congregacion.ui.theme

class DescendingPairComparator : Comparator<Pair<String, Int>> {
  override fun compare(o1: Pair<String, Int>, o2: Pair<String, Int>): Int {
    // Passing o2 before o1 reverses the natural ascending order of the counts.
    return compareValues(o2.second, o1.second)
  }
}
