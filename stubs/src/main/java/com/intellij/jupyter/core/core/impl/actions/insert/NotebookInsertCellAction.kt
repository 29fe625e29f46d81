// Stand-in for the notebook's insert-cell action: inserts a cell of its type, hands it to onCellInserted and waits for
// what that launches.
package com.intellij.jupyter.core.core.impl.actions.insert

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.getCellByOrdinal
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.actionCoroutineScope
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

abstract class NotebookInsertCellAction(private val cellType: NotebookCellLines.CellType, private val customType: String?) {
  open fun createActionUpdater() = JupyterActonUpdater()

  abstract fun onCellInserted(editor: EditorImpl, interval: NotebookCellLines.Interval)

  fun isEnabledAndVisible(editor: EditorImpl) = createActionUpdater().isEnabledAndVisible(editor)

  /** Inserts the new cell below cell [current] (-1: at the top), if the action is enabled. */
  fun actionPerformed(editor: EditorImpl, current: Int) {
    if (!isEnabledAndVisible(editor)) return
    editor.getNotebookFileOrNull()!!.notebook.cells.add(current + 1, JupyterCell(JupyterCellType.valueOf((customType ?: cellType.name).uppercase())))
    runBlocking {
      actionCoroutineScope.set(this)
      try {
        onCellInserted(editor, editor.getCellByOrdinal(current + 1))
      }
      finally {
        actionCoroutineScope.remove()
      }
    }
  }
}
