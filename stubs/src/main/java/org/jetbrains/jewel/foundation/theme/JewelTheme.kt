// Stand-in for Jewel's theme.
package org.jetbrains.jewel.foundation.theme

interface JewelTheme {
  companion object
}
