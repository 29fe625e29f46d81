// Stand-ins for the notebook editor's cell model: each cell's interval of document lines (its `#%%` line and its source).
package com.intellij.notebooks.visualization

import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.openapi.editor.Editor

interface NotebookCellLines {
  enum class CellType { CODE, MARKDOWN }

  data class Interval(val ordinal: Int, val lines: IntRange, val customType: String)
}

fun interface NotebookIntervalPointer {
  fun get(): NotebookCellLines.Interval?
}

fun Editor.getCellByOrdinal(ordinal: Int): NotebookCellLines.Interval {
  val cells = getNotebookFileOrNull()!!.notebook.cells
  val start = cells.take(ordinal).sumOf { it.source.lines().size + 1 }
  return NotebookCellLines.Interval(ordinal, start..start + cells[ordinal].source.lines().size, cells[ordinal].cellType.name.lowercase())
}
