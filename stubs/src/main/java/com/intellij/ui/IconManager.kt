// Stand-in for the IDE's icon loader: draws an SVG resource with jsvg at the SVG's own size.
package com.intellij.ui

import com.github.weisj.jsvg.parser.SVGLoader
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

class IconManager {
  fun loadRasterizedIcon(path: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon {
    val svg = SVGLoader().load(classLoader.getResource(path)!!)!!
    val image = BufferedImage(svg.size().width.toInt(), svg.size().height.toInt(), BufferedImage.TYPE_INT_ARGB)
    image.createGraphics().apply { svg.render(null, this) }.dispose()
    return ImageIcon(image)
  }

  companion object {
    private val instance = IconManager()
    @JvmStatic fun getInstance() = instance
  }
}
