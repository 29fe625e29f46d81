// Stand-in for the IDE's string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  fun toLowerCase(text: String): String = text.lowercase()
}
