/*
 * A popup that asks for the variable name a Data Wrangler cell reads from. Its label comes from
 * the plugin's message bundle. When the popup closes, it looks up the notebook cell behind the
 * edited cell and reads that cell's wrangler metadata. If an input variable name is set, it hands
 * the source-code update to a coroutine on the DataWranglerService scope, so the closing UI is not
 * blocked.
 */
package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.dataWrangler.impl.service.DataWranglerService
import com.intellij.dataWrangler.jupyterPython.DataWranglerJupyterPyBundle
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputCellProperty
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputUniqueNameGenerator
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputVariablePopup
import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import javax.swing.JTextField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JupyterDataWranglerInputNamePopup(
  private val editor: Editor,
  private val editorCell: EditorCell,
  name: JupyterDataInputCellProperty,
  nameGenerator: JupyterDataInputUniqueNameGenerator,
) : JupyterDataInputVariablePopup(editor, name, nameGenerator) {

  override fun getTextBeforeVariableName(): String {
    return DataWranglerJupyterPyBundle.message("action.JupyterDataWranglerInputNamePopup.text.before.variable")
  }

  /**
   * The text field is not used; the listener only reacts when the popup closes, whether or not a
   * name was committed.
   */
  override fun getPopupListener(textField: JTextField): JBPopupListener {
    return object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        cacheSourceCode()
      }
    }
  }

  /**
   * Non-blocking caches source code
   */
  private fun cacheSourceCode() {
    // Each early return skips caching silently: no project, no notebook file, no wrangler metadata
    // or no input variable name.
    val project = editor.project ?: return
    val notebookVirtualFile = editor.getNotebookFileOrNull() ?: return
    // The notebook cell is found by the editor cell's ordinal, so the two must refer to the same
    // position in the notebook.
    val cell = notebookVirtualFile.notebook.getCell(editorCell.interval.ordinal)
    val metadata = cell.getDataWranglerMetadata() ?: return
    val inputVariableName = metadata.inputVariableName ?: return
    // Dispatchers.Default moves the update off the UI thread. The work runs in the service's scope
    // rather than one tied to the popup.
    project.service<DataWranglerService>().coroutineScope.launch(Dispatchers.Default) {
      updateSourceCode(inputVariableName, project, notebookVirtualFile, cell, metadata)
    }
  }
}
