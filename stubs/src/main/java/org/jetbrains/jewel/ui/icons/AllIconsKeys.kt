// Stand-in for Jewel's icon keys: each names the word that its button shows.
package org.jetbrains.jewel.ui.icons

class IconKey(val word: String)

object AllIconsKeys {
  object General {
    val Add = IconKey("Add")
    val Remove = IconKey("Remove")
  }
}
