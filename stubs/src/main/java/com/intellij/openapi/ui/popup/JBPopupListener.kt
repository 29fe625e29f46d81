// Stand-ins for the IDE popup's listener and its close event.
package com.intellij.openapi.ui.popup

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent(val isOk: Boolean)
