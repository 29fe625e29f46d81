// Stand-in for Jewel's bridge: a Compose panel inside Swing.
package org.jetbrains.jewel.bridge

import androidx.compose.runtime.Composable
import androidx.compose.ui.awt.ComposePanel

fun JewelComposePanel(config: ComposePanel.() -> Unit = {}, content: @Composable () -> Unit): ComposePanel =
  ComposePanel().apply { config(); setContent(content) }
