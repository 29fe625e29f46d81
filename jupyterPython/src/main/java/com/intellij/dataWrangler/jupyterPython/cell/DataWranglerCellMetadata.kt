package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputCellProperty
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.PyDebugValue

/**
 * The key of a data-wrangler cell's metadata: the cell's custom type.
 */
private const val METADATA_KEY = "data_wrangler"

private const val DATA_FRAME_TYPE = "pandas.core.frame.DataFrame"

/**
 * Column types and names of the input table, in the same order.
 */
data class JupyterTableInfo(val columnTypes: List<String>, val columnNames: List<String>)

/**
 * What a data-wrangler cell keeps: its input and output variable names, the source generated from them, and the input
 * table's columns.
 */
data class DataWranglerCellMetadata(
  val inputVariableName: String? = null,
  val variableName: String? = null,
  val source: String = "",
  val tableInfo: JupyterTableInfo? = null,
)

fun JupyterCell.getDataWranglerMetadata(): DataWranglerCellMetadata? = metadata[METADATA_KEY] as DataWranglerCellMetadata?

fun JupyterCell.getDataWranglerMetadataOrDefault(): DataWranglerCellMetadata = getDataWranglerMetadata() ?: DataWranglerCellMetadata()

fun JupyterCell.setDataWranglerMetadata(metadata: DataWranglerCellMetadata) {
  this.metadata[METADATA_KEY] = metadata
}

fun setSource(metadata: DataWranglerCellMetadata, source: String) = metadata.copy(source = source)

fun setMetadataTableInfo(metadata: DataWranglerCellMetadata, tableInfo: JupyterTableInfo) = metadata.copy(tableInfo = tableInfo)

/**
 * Python for the cell: the output variable gets a copy of the input and is shown. Without an output name the input
 * name is used; without an input the source is empty.
 */
fun computeSource(metadata: DataWranglerCellMetadata): String {
  val input = metadata.inputVariableName ?: return ""
  val output = metadata.variableName ?: input
  return "$output = $input.copy()\n$output"
}

/**
 * Computes the cell's source for [inputVariableName] and caches it in the cell's metadata and the cell.
 */
fun updateSourceCode(inputVariableName: String,
                     project: Project,
                     notebookVirtualFile: BackedNotebookVirtualFile,
                     cell: JupyterCell,
                     metadata: DataWranglerCellMetadata) {
  val source = computeSource(metadata.copy(inputVariableName = inputVariableName))
  cell.setDataWranglerMetadata(setSource(cell.getDataWranglerMetadataOrDefault(), source))
  cell.source = source
}

/**
 * The DataFrame value named [name] among the kernel's [variables], or null.
 */
fun findDataFrameDebugValue(name: String, variables: XValueChildrenList): PyDebugValue? =
  (0 until variables.size()).map(variables::getValue).filterIsInstance<PyDebugValue>().firstOrNull { it.name == name && it.type == DATA_FRAME_TYPE }

/**
 * Name and type of each column value, or null when a value is not a Python one.
 */
fun extractColumnInformation(columns: XValueChildrenList): List<Pair<String, String>>? =
  (0 until columns.size()).map { columns.getName(it) to ((columns.getValue(it) as? PyDebugValue)?.type ?: return null) }

/**
 * The input variable name that the cell's input-name popup shows and sets.
 */
fun inputVariableNameProperty(cell: JupyterCell) = JupyterDataInputCellProperty({ cell.getDataWranglerMetadata()?.inputVariableName }) {
  cell.setDataWranglerMetadata(cell.getDataWranglerMetadataOrDefault().copy(inputVariableName = it))
}

/**
 * The output variable name that the cell's output-name popup shows and sets.
 */
fun variableNameProperty(cell: JupyterCell) = JupyterDataInputCellProperty({ cell.getDataWranglerMetadata()?.variableName }) {
  cell.setDataWranglerMetadata(cell.getDataWranglerMetadataOrDefault().copy(variableName = it))
}
