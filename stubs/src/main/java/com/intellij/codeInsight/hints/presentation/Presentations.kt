// Stand-ins for the inlay presentations: a button with a text, a tooltip and a click handler.
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.Editor
import java.awt.EventQueue
import java.awt.Point
import java.awt.event.MouseEvent

class PresentationFactory(val editor: Editor)

class InlayPresentation(val text: String, val tooltip: String?, private val onClick: (MouseEvent?, Point?) -> Unit) {
  /** Clicks the button on the event thread, as the IDE does. */
  fun click() = EventQueue.invokeAndWait { onClick(null, null) }
}

class InlayButtonPresentationFactory(private val editor: Editor, private val factory: PresentationFactory) {
  private var text = ""
  private var tooltip: String? = null
  private var onClick: (MouseEvent?, Point?) -> Unit = { _, _ -> }

  fun text(text: String) = apply { this.text = text }
  fun withTooltip(tooltip: String) = apply { this.tooltip = tooltip }
  fun onClick(handler: (MouseEvent?, Point?) -> Unit) = apply { onClick = handler }
  fun build() = InlayPresentation(text, tooltip, onClick)
}
