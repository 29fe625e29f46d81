// Stand-in for Jewel's stroke alignments.
package org.jetbrains.jewel.foundation

object Stroke {
  enum class Alignment { Inside, Center, Outside }
}
