/*
 * An insert-cell action that adds a code cell of kind "data_wrangler" and is shown only while
 * JupyterDataWranglerCellSettings reports it enabled. After insertion it launches a coroutine that
 * scans the preceding cells, nearest first, for a DataFrame variable. It then writes that name as
 * both the input and output variable in the new cell's wrangler metadata. Wrangler, SQL and
 * data-input cells supply their stored variable name. Code cells qualify only when their last
 * expression is a bare reference whose inferred type is pandas DataFrame.
 */
package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.dataWrangler.jupyterPython.getLastPsiElement
import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCellAction
import com.intellij.jupyter.core.jupyter.data.input.getDataInputMetadata
import com.intellij.jupyter.core.jupyter.data.input.getDataInputTableMetadata
import com.intellij.jupyter.core.jupyter.helper.getJupyterCell
import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.getCellByOrdinal
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.currentThreadCoroutineScope
import com.intellij.openapi.project.Project
import com.intellij.pycharm.ds.jupyter.customCells.sql.metadata.getSqlMetadata
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext
import kotlinx.coroutines.launch
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

/**
 * Sets how many extra cells are searched beyond the one directly above. For example, a cell
 * inserted at ordinal 5 checks ordinals 4, 3 and 2, and one at ordinal 1 checks only 0.
 */
private const val CELL_LOOKUP_OFFSET: Int = 2

private class NotebookInsertDataWranglerCellAction : NotebookInsertCellAction(NotebookCellLines.CellType.CODE, "data_wrangler") {

  companion object {
    private const val PANDAS_DATA_FRAME_CLASS_FQN = "pandas.core.frame.DataFrame"
  }

  override fun createActionUpdater(): JupyterActonUpdater {
    return super.createActionUpdater().derive {
      addEnabledAndVisibleProvider { _, _ -> JupyterDataWranglerCellSettings.isEnabled() }
    }
  }

  override fun onCellInserted(editor: EditorImpl, interval: NotebookCellLines.Interval) {
    val notebookFile = editor.getNotebookFileOrNull() ?: return
    val notebook = notebookFile.getNotebookOrNull() ?: return
    val cell = notebook.getCell(interval.ordinal) ?: return

    // If no DataFrame is found, both names are set to null, which overwrites any values in the
    // default metadata.
    currentThreadCoroutineScope().launch {
      // `findDataFrameInPreviousCells` must be run from background
      val dataFrameVariable = findDataFrameInPreviousCells(editor, interval)
      cell.setDataWranglerMetadata(
        cell
          .getDataWranglerMetadataOrDefault()
          .copy(
            inputVariableName = dataFrameVariable,
            variableName = dataFrameVariable,
          ),
      )
    }
  }

  @RequiresBackgroundThread
  private suspend fun findDataFrameInPreviousCells(editor: EditorImpl, currentInterval: NotebookCellLines.Interval): String? {
    val project = editor.project ?: return null
    // The read action is needed because the scan reads PSI, document lines and type inference.
    return readAction {
      // For a cell inserted at ordinal 0 this is -1, so the range -1 downTo 0 is empty and the
      // result is null.
      val currentCellOrdinal = currentInterval.ordinal - 1
      val fromOrdinal = maxOf(0, currentCellOrdinal - CELL_LOOKUP_OFFSET)
      // The scan stops at the first hit, so the nearest qualifying cell wins.
      for (ordinal in currentCellOrdinal downTo fromOrdinal) {
        val dfName = getDataFrameValue(project, editor, ordinal)
        if (dfName != null) {
          return@readAction dfName
        }
      }

      // No DataFrame found in previous cells
      null
    }
  }

  private fun getDataFrameValue(project: Project, editor: EditorImpl, ordinal: Int): String? {
    val cell = editor.getJupyterCell(ordinal) ?: return null
    return when (cell.cellType) {
      JupyterCellType.DATA_WRANGLER -> cell.getDataWranglerMetadata()?.variableName

      JupyterCellType.SQL -> cell.getSqlMetadata()?.variableName

      JupyterCellType.DATA_INPUT -> cell.getDataInputMetadata()?.variableName
                                    ?: cell.getDataInputTableMetadata()?.variableName

      JupyterCellType.CODE -> {
        val interval = editor.getCellByOrdinal(ordinal)
        val expr = getLastPsiElement(editor, interval.lines.last)
        // Only a bare name qualifies: a cell ending in df can match, but df.head() is a call, not
        // a reference.
        if (expr is PyReferenceExpression && expr.isPandasDataFrameType(project)) {
          expr.name
        }
        else {
          null
        }
      }

      else -> null
    }
  }

  private fun PyReferenceExpression.isPandasDataFrameType(project: Project): Boolean {
    // deepCodeInsight permits full, possibly slow, inference, which is acceptable because this
    // runs in the background.
    val context = TypeEvalContext.deepCodeInsight(project)
    val expressionType = context.getType(this)
    return expressionType?.isPandasDataFrameType() ?: false
  }

  @Suppress("UnstableApiUsage")
  private fun PyType.isPandasDataFrameType(): Boolean {
    // The qualified name must match exactly, so subclasses of DataFrame and non-class types such
    // as unions give false.
    return when (this) {
      is PyClassType -> this.pyClass.qualifiedName == PANDAS_DATA_FRAME_CLASS_FQN
      else -> false
    }
  }
}
