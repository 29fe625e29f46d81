/*
 * Drives a data-wrangler cell's input-name and output-name popups the way a user would. Each test
 * sets the cell's metadata, opens a popup, types a name and presses Enter or Escape, then checks
 * the stored metadata and the cell's source. The project, cell and editor are fields, so each test
 * instance gets fresh ones, and the name generator starts with no names taken.
 */
package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputUniqueNameGenerator
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputVariablePopup
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.visualization.getCellByOrdinal
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import java.awt.event.ActionEvent
import java.nio.file.Path
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class NamePopupsTest {
  private val project = Project()
  private val cell = JupyterCell(JupyterCellType.DATA_WRANGLER)
  private val editor = EditorImpl(project, BackedNotebookVirtualFile(Path.of("popups.py"), JupyterNotebook(mutableListOf(cell))))
  private val names = JupyterDataInputUniqueNameGenerator(listOf())

  /**
   * The input popup also needs the editor cell at ordinal 0, the notebook's only cell.
   */
  private fun inputPopup() = JupyterDataWranglerInputNamePopup(editor, EditorCell(editor.getCellByOrdinal(0)), inputVariableNameProperty(cell), names)

  /** Opens [popup] on the event thread as a cell's label does, types [name], presses [key], and waits for what the closing launched. */
  private fun answer(popup: JupyterDataInputVariablePopup, name: String, key: String) {
    // show runs on the event thread and is not waited for, so the loop below polls until the field
    // holds focus.
    SwingUtilities.invokeLater { popup.show() }
    while (!popup.textField.isFocusOwner) Thread.sleep(20) // Enter acts on the focused field, as a key a user types
    SwingUtilities.invokeAndWait {
      popup.textField.text = name
      // Runs the field's own binding for the key stroke, so Enter and Escape go through the
      // popup's own handling.
      popup.textField.getActionForKeyStroke(KeyStroke.getKeyStroke(key)).actionPerformed(ActionEvent(popup.textField, 0, null))
    }
    // Joins only the direct child jobs of the project scope's Job, and the asserts run after they
    // finish.
    runBlocking { project.coroutineScope.coroutineContext[Job]!!.children.toList().joinAll() }
  }

  @Test
  fun `Enter in the input popup stores the name and caches the source generated from it`() {
    cell.setDataWranglerMetadata(DataWranglerCellMetadata("df", "out"))
    answer(inputPopup(), "sales", "ENTER")
    // The output name out is kept, so computeSource gives "out = sales.copy()\nout", and that same
    // text goes into both the metadata's source and the cell.
    assertEquals(DataWranglerCellMetadata("sales", "out", "out = sales.copy()\nout"), cell.getDataWranglerMetadata())
    assertEquals("out = sales.copy()\nout", cell.source)
  }

  @Test
  fun `Escape closes the input popup and with no input name nothing is cached`() {
    cell.setDataWranglerMetadata(DataWranglerCellMetadata(null, "out"))
    answer(inputPopup(), "sales", "ESCAPE")
    // The typed name sales is dropped, so inputVariableName stays null and nothing is generated.
    assertEquals(DataWranglerCellMetadata(null, "out"), cell.getDataWranglerMetadata())
    assertEquals("", cell.source)
  }

  @Test
  fun `Enter in the output popup stores the output name`() {
    cell.setDataWranglerMetadata(DataWranglerCellMetadata("df", "out"))
    answer(JupyterDataWranglerOutputNamePopup(editor, variableNameProperty(cell), names), "result", "ENTER")
    // Storing the output name leaves the source at its default empty string.
    assertEquals(DataWranglerCellMetadata("df", "result"), cell.getDataWranglerMetadata())
  }
}
