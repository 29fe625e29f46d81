// Stand-in for the IDE's string extensions.
package com.intellij.util.text

/** Null for a null or blank string. */
fun String?.nullize(): String? = if (isNullOrBlank()) null else this
