package com.intellij.dataWrangler.operations

/**
 * The groups that operations are listed under; an operation with no known group is listed under [OTHERS].
 */
enum class CommandFactoryGroup(val displayName: String) {
  CLEANING("Cleaning"),
  FILTERING("Filtering"),
  FORMULAS("Formulas"),
  SORTING("Sorting"),
  OTHERS("Others"),
}
