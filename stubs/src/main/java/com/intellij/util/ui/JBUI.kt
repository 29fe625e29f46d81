// Stand-in for the IDE's UI sizes.
package com.intellij.util.ui

import java.awt.Dimension

object JBUI {
  fun size(width: Int, height: Int) = Dimension(width, height)
}
