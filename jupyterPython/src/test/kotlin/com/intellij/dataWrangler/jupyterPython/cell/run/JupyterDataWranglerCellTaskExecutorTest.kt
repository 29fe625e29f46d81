/*
 * Checks what running a data-wrangler cell does in a notebook whose first code cell builds a
 * two-column DataFrame df and an int n. The run helper appends a wrangler cell that reads an
 * input, writes the output variable out and carries a stale table info. It runs cell 0 and then
 * the wrangler cell through the executors registered in plugin.xml. Each test then reads back that
 * cell's metadata, source and outputs.
 */
package com.intellij.dataWrangler.jupyterPython.cell.run

import com.intellij.dataWrangler.jupyterPython.cell.DataWranglerCellMetadata
import com.intellij.dataWrangler.jupyterPython.cell.JupyterTableInfo
import com.intellij.dataWrangler.jupyterPython.cell.getDataWranglerMetadata
import com.intellij.dataWrangler.jupyterPython.cell.setDataWranglerMetadata
import com.intellij.ide.PluginXml
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutor
import com.intellij.jupyter.core.jupyter.connections.execution.runCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.JupyterStreamOutput
import com.intellij.jupyter.py.editor.completion.JupyterRuntimeEnvService
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JupyterDataWranglerCellTaskExecutorTest {
  private val project = Project()
  private val executors = PluginXml.extensions<JupyterTaskExecutor>("jupyter.taskExecutor")
  private val cells = mutableListOf(JupyterCell(JupyterCellType.CODE, "import pandas as pd\ndf = pd.DataFrame({\"a\": [1, 2], \"b\": [\"x\", \"y\"]})\nn = 3"))
  private val file = BackedNotebookVirtualFile(Path.of("run.py"), JupyterNotebook(cells))
  private val editor = EditorImpl(project, file)
  /**
   * No real run produces this table info (one float64 column named old), so a test can tell
   * whether a run replaced it or kept it.
   */
  private val oldTableInfo = JupyterTableInfo(listOf("float64"), listOf("old"))

  /** Runs the code cell, then a data-wrangler cell from [input] to `out`, [times] times. */
  private fun run(input: String?, times: Int = 1): JupyterCell {
    val cell = JupyterCell(JupyterCellType.DATA_WRANGLER).apply { setDataWranglerMetadata(DataWranglerCellMetadata(input, "out", tableInfo = oldTableInfo)) }
    cells += cell
    runBlocking {
      withTimeout(60.seconds) {
        // Cell 0 has to run first so that df and n exist in the kernel when the wrangler cell
        // reads its input.
        runCell(project, editor, 0, executors)
        repeat(times) { runCell(project, editor, 1, executors) }
      }
    }
    return cell
  }

  @Test
  fun `a run refreshes the columns, then generates the code and runs it as the cell, replacing its outputs`() {
    // The cell runs twice, so the single output checked below shows that a rerun replaces the
    // outputs instead of adding to them.
    val cell = run("df", times = 2)
    assertEquals(DataWranglerCellMetadata("df", "out", "out = df.copy()\nout", JupyterTableInfo(listOf("int64", "object"), listOf("a", "b"))),
                 cell.getDataWranglerMetadata())
    assertEquals("out = df.copy()\nout", cell.source)
    assertEquals(listOf("   a  b", "0  1  x", "1  2  y"), (cell.outputs!!.single() as JupyterStreamOutput).text)
    val variables = project.service<JupyterRuntimeEnvService>().getXValueChildrenList(file)!!
    assertTrue((0 until variables.size()).any { variables.getName(it) == "out" })
  }

  @Test
  fun `an input that the kernel lacks or that is no DataFrame keeps the table info, and the code still runs`() {
    // missing is undefined, so missing.copy() raises NameError; n is an int, which has no copy, so
    // that raises AttributeError. Both tracebacks end in a line containing "Error".
    for (input in listOf("missing", "n")) {
      val cell = run(input)
      assertEquals(oldTableInfo, cell.getDataWranglerMetadata()!!.tableInfo)
      assertEquals("out = $input.copy()\nout", cell.source)
      assertTrue((cell.outputs!!.single() as JupyterStreamOutput).text.last().contains("Error"))
      // This drops the round's wrangler cell, so the next round's cell is again at ordinal 1, the
      // one that run executes.
      cells.removeLast()
    }
  }

  @Test
  fun `a cell with no input runs at once, with no code`() {
    val cell = run(null)
    assertEquals("", cell.source)
    assertNull(cell.outputs)
  }
}
