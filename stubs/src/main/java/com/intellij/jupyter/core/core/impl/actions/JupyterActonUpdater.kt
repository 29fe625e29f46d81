// Stand-in for the Jupyter actions' updater: an action is enabled and visible while all its providers say so.
package com.intellij.jupyter.core.core.impl.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class JupyterActonUpdater(private val providers: MutableList<(Project?, Editor) -> Boolean> = mutableListOf()) {
  fun derive(block: JupyterActonUpdater.() -> Unit) = JupyterActonUpdater(providers.toMutableList()).apply(block)
  fun addEnabledAndVisibleProvider(provider: (Project?, Editor) -> Boolean) { providers += provider }
  fun isEnabledAndVisible(editor: Editor) = providers.all { it(editor.project, editor) }
}
