/*
 * Checks that the plug-in's icon has the 16 by 16 size of its SVG and that painting it marks the
 * image.
 */
package com.intellij.dataWrangler

import java.awt.image.BufferedImage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class DataWranglerIconsTest {
  @Test
  fun `the icon loads from the plug-in's SVG at the SVG's size, painted`() {
    val icon = DataWranglerIcons.DataWrangler
    assertEquals(16 to 16, icon.iconWidth to icon.iconHeight)
    val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
    icon.paintIcon(null, image.graphics, 0, 0)
    // The top byte of an ARGB pixel is its alpha, so a non-zero value means the paint reached the
    // centre of the fresh, fully transparent image.
    assertNotEquals(0, image.getRGB(8, 8) ushr 24)
  }
}
