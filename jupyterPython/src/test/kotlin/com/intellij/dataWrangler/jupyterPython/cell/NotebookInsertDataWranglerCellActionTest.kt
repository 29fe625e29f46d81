/*
 * Tests how the insert action fills a new data-wrangler cell's input and output names from the
 * cells above it. Each case builds a fresh notebook and editor, performs the action below a chosen
 * cell and reads the metadata of the cell at the next ordinal. The cases cover a code cell that
 * ends in a bare DataFrame name, the names stored in data-wrangler, SQL and data-input metadata,
 * the window of three cells that is looked at, and the setting that hides the action.
 */
package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.ide.PluginXml
import com.intellij.ide.PropertiesComponent
import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCellAction
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputMetadata
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.pycharm.ds.jupyter.customCells.sql.metadata.JupyterSqlMetadata
import java.nio.file.Path
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class NotebookInsertDataWranglerCellActionTest {
  private val action = PluginXml.action("NotebookInsertDataWranglerCellAction") as NotebookInsertCellAction
  /**
   * Two code cells that import pandas and bind sales to a DataFrame, placed before the cells under
   * test.
   */
  private val pandas = arrayOf(code("import pandas as pd"), code("sales = pd.DataFrame({\"a\": [1, 2]})"))

  private fun code(source: String) = JupyterCell(JupyterCellType.CODE, source)

  /**
   * Puts each key and value straight into the cell's metadata map.
   */
  private fun cell(type: JupyterCellType, vararg metadata: Pair<String, Any>) = JupyterCell(type).apply { this.metadata.putAll(metadata) }

  private fun editor(cells: Array<out JupyterCell>) = EditorImpl(Project(), BackedNotebookVirtualFile(Path.of("notebook.py"), JupyterNotebook(cells.toMutableList())))

  /** The input and output names of a cell inserted below cell [below]. */
  private fun insert(vararg cells: JupyterCell, below: Int = cells.lastIndex): Pair<String?, String?> {
    val editor = editor(cells)
    action.actionPerformed(editor, below)
    // The !! expects the action to have written metadata to the inserted cell, which it does even
    // when no DataFrame is found.
    val metadata = (editor.virtualFile as BackedNotebookVirtualFile).notebook.getCell(below + 1).getDataWranglerMetadata()!!
    return metadata.inputVariableName to metadata.variableName
  }

  @Test
  fun `a cell inserted below a shown DataFrame takes its name as input and output`() {
    assertEquals("sales" to "sales", insert(*pandas, code("sales")))
  }

  @Test
  fun `a code cell counts when its last statement is a bare DataFrame name`() {
    // A comment line after the name and a trailing newline still count, while an assignment or a
    // method call gives null.
    assertEquals("sales", insert(*pandas, code("sales\n# shown above")).first)
    assertEquals("sales", insert(*pandas, code("sales\n")).first)
    assertNull(insert(*pandas, code("x = sales")).first)
    assertNull(insert(*pandas, code("sales.head()")).first)
    // n ends the cell as a bare name, but its type is not a DataFrame, so no name is taken.
    assertNull(insert(code("n = 3"), code("n")).first)
  }

  @Test
  fun `other cells give the variable names in their metadata`() {
    val wrangled = JupyterCell(JupyterCellType.DATA_WRANGLER).apply { setDataWranglerMetadata(DataWranglerCellMetadata(variableName = "wrangled")) }
    assertEquals("wrangled", insert(wrangled).first)
    assertEquals("query", insert(cell(JupyterCellType.SQL, "sql" to JupyterSqlMetadata("query"))).first)
    val input = arrayOf("data_input" to JupyterDataInputMetadata("typed"), "data_input_table" to JupyterDataInputMetadata("table"))
    assertEquals("typed", insert(cell(JupyterCellType.DATA_INPUT, *input)).first)
    // Without the data_input entry, the table metadata supplies the name.
    assertEquals("table", insert(cell(JupyterCellType.DATA_INPUT, input[1])).first)
  }

  @Test
  fun `only the nearest cell and the two above it are looked at, nearest first`() {
    val shown = arrayOf(*pandas, code("sales"), code("other = pd.DataFrame()"))
    // Inserting below other at ordinal 4 checks ordinals 4, 3 and 2, and the nearest one wins.
    assertEquals("other", insert(*shown, code("other")).first)
    // Ordinal 4 (x = 1) and ordinal 3 (an assignment) give nothing, so sales at ordinal 2 is
    // found.
    assertEquals("sales", insert(*shown, code("x = 1")).first)
    // Below y = 2 at ordinal 5, only ordinals 5, 4 and 3 are looked at, so sales at ordinal 2 is
    // out of reach.
    assertNull(insert(*shown, code("x = 1"), code("y = 2")).first)
    // below = -1 inserts at ordinal 0, so the lookup range is empty and both names stay null.
    assertEquals(null to null, insert(*shown, below = -1))
  }

  @Test
  fun `with the setting off the action is hidden and disabled`() {
    PropertiesComponent.getInstance().setValue(JupyterDataWranglerCellSettings.ENABLED_KEY, false)
    // The setting lives in the IDE-wide properties, so finally sets it back to true for the other
    // tests.
    try {
      assertFalse(action.isEnabledAndVisible(editor(pandas)))
    }
    finally {
      PropertiesComponent.getInstance().setValue(JupyterDataWranglerCellSettings.ENABLED_KEY, true)
    }
  }
}
