/*
 * Turns a data-wrangler notebook cell into runnable Python. When such a cell is run,
 * createTasksIfApplicable clears its outputs and queues a cell task with empty code that carries
 * the cell and a CompletableDeferred. If the cell's metadata names an input variable, a silent
 * task that fetches that variable is queued ahead of it. That task's callback parses the printed
 * variable into column names and types, stores them in the cell metadata, and completes the
 * deferred on IDLE or ERROR. executeIfApplicable waits on the deferred, regenerates the source
 * from metadata, writes it into the cell and returns a cell-execution task running that code.
 */
package com.intellij.dataWrangler.jupyterPython.cell.run

import com.intellij.dataWrangler.jupyterPython.cell.JupyterTableInfo
import com.intellij.dataWrangler.jupyterPython.cell.computeSource
import com.intellij.dataWrangler.jupyterPython.cell.extractColumnInformation
import com.intellij.dataWrangler.jupyterPython.cell.findDataFrameDebugValue
import com.intellij.dataWrangler.jupyterPython.cell.getDataWranglerMetadata
import com.intellij.dataWrangler.jupyterPython.cell.getDataWranglerMetadataOrDefault
import com.intellij.dataWrangler.jupyterPython.cell.setDataWranglerMetadata
import com.intellij.dataWrangler.jupyterPython.cell.setMetadataTableInfo
import com.intellij.dataWrangler.jupyterPython.cell.setSource
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutor
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallbackAdapter
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterExecutionState
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage
import com.intellij.jupyter.core.jupyter.editor.JupyterCellLinesProvider
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputsBase
import com.intellij.jupyter.core.jupyter.nbformat.JupyterStreamOutput
import com.intellij.jupyter.core.jupyter.notification.JupyterNotification
import com.intellij.jupyter.py.editor.completion.JupyterRuntimeEnvService
import com.intellij.jupyter.py.variables.JupyterVarsFrameParser
import com.intellij.jupyter.py.variables.PythonCodeBuilder
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import kotlinx.coroutines.CompletableDeferred

/**
 * Acts only on cells of type DATA_WRANGLER and on tasks carrying its task data key, and returns
 * null for anything else.
 */
class JupyterDataWranglerCellTaskExecutor : JupyterTaskExecutor {
  override fun createTasksIfApplicable(project: Project,
                                       notebookVirtualFile: BackedNotebookVirtualFile,
                                       document: Document,
                                       cellPointer: NotebookIntervalPointer): List<JupyterExecutionTask>? {
    // A pointer whose interval is no longer valid yields null, so no tasks are created.
    val interval = cellPointer.get() ?: return null
    val cellType = JupyterCellLinesProvider.Util.getJupyterCellType(interval)
    if (cellType != JupyterCellType.DATA_WRANGLER) {
      return null
    }
    val cell = notebookVirtualFile.notebook.getCell(interval.ordinal)
    // Earlier outputs are dropped before either task is queued.
    cell.outputs = null
    val tableInfoResolved: CompletableDeferred<Unit> = CompletableDeferred()
    val taskData = JupyterDataWranglerGenerateCodeTaskData(cell, tableInfoResolved)
    // The code is empty because it is only known after the table info is resolved.
    // executeIfApplicable finds this task by its data key and answers it with a new task built by
    // makeTask.
    val task = JupyterExecutionTask("",
                                    JupyterExecutionTask.Options.cellExecution(cellPointer)
                                      .withData(JupyterDataWranglerGenerateCodeTaskData.key, taskData),
                                    { e -> JupyterNotification.displayAndLogError(project, e) },
                                    null,
                                    notebookVirtualFile,
                                    notebookVirtualFile,
                                    project)
    val updateTableInfoTask = makeUpdateTableInfoTask(project, notebookVirtualFile, cell, tableInfoResolved)
    // The table info task has to run first: code generation waits until the table info is resolved
    // (at once when there is no such task).
    return if (updateTableInfoTask == null) {
      // Nothing else would complete the deferred in this branch, and without this call the await
      // in executeIfApplicable would never resume.
      tableInfoResolved.complete(Unit)
      listOf(task)
    }
    else {
      listOf(updateTableInfoTask, task)
    }
  }

  override suspend fun executeIfApplicable(task: JupyterExecutionTask): JupyterTaskExecutorResult? {
    val project = task.project ?: return null
    // Tasks without the data key are left alone, and this includes the silent table-info task.
    val taskData = task.options.get(JupyterDataWranglerGenerateCodeTaskData.key) ?: return null
    // Suspends until the table-info callback reports IDLE or ERROR, so the generated code sees the
    // latest column metadata. When the cell has no input variable no table-info task is made, and
    // this deferred is completed when the tasks are created.
    taskData.tableInfoResolved.await()
    // Source is regenerated from the current metadata, which by now holds any column info written
    // by the table-info callback.
    computeAndCacheSource(taskData.cell)
    val code = taskData.cell.source
    // The returned task carries the generated code and the same cell pointer as the placeholder
    // task.
    return JupyterTaskExecutorResult.FinishedSuccessfully(makeTask(task, project, code))
  }

  override fun onTasksCanceled(taskWithError: JupyterExecutionTask, canceledTasks: List<JupyterExecutionTask>) {
  }

  override fun interruptExecution(project: Project, notebookVirtualFile: BackedNotebookVirtualFile) {
  }

  /**
   * Computes the source from the metadata (or its default) and stores it back into the metadata
   * with setSource. The stored value is then copied into cell.source, and a null metadata or null
   * source becomes an empty string.
   */
  private suspend fun computeAndCacheSource(cell: JupyterCell) {
    val parameters = cell.getDataWranglerMetadataOrDefault()
    cell.setDataWranglerMetadata(setSource(cell.getDataWranglerMetadataOrDefault(), computeSource(parameters)))
    cell.source = cell.getDataWranglerMetadata()?.source ?: ""
  }

  private fun makeUpdateTableInfoTask(project: Project,
                                      notebookVirtualFile: BackedNotebookVirtualFile,
                                      cell: JupyterCell,
                                      tableInfoResolved: CompletableDeferred<Unit>): JupyterExecutionTask? {
    // A cell with no input variable name gets no table-info task. The caller then completes the
    // deferred itself.
    val input = cell.getDataWranglerMetadata()?.inputVariableName
    if (input == null) {
      return null
    }
    // Builds a call to pydev_jupyter_vars.get_variable on the input variable. Its stream output is
    // the text that onUpdateOutput parses.
    val code = PythonCodeBuilder()
      .addFunctionCall("pydev_jupyter_vars.get_variable", input)
      .build()
    val taskCallback = JupyterTableInfoUpdateCallback(project, notebookVirtualFile, cell, tableInfoResolved)
    // Runs silently rather than as cell execution, and the callback is the only consumer of its
    // output.
    return JupyterExecutionTask(code,
                                JupyterExecutionTask.Options.silentExecution(),
                                { e -> JupyterNotification.displayAndLogError(project, e) },
                                listOf(
                                  taskCallback),
                                notebookVirtualFile,
                                notebookVirtualFile,
                                project)
  }

  /**
   * Precondition: the task was created with cellExecution in createTasksIfApplicable, so its
   * cellPointer is set and the !! holds.
   */
  private fun makeTask(task: JupyterExecutionTask, project: Project, code: String): JupyterExecutionTask {
    return JupyterExecutionTask(code,
                                JupyterExecutionTask.Options.cellExecution(task.options.cellPointer!!),
                                { e -> JupyterNotification.displayAndLogError(task.project, e) },
                                null,
                                task.notebookVirtualFile,
                                task.notebookVirtualFile,
                                project)
  }

  /**
   * Shares the cell and the deferred with the executor, writes table info into the cell metadata,
   * and releases the waiting code-generation task.
   */
  private class JupyterTableInfoUpdateCallback(private val project: Project,
                                               private val notebookVirtualFile: BackedNotebookVirtualFile,
                                               private val cell: JupyterCell,
                                               private val tableInfoResolved: CompletableDeferred<Unit>)
    : JupyterExecutionCallbackAdapter() {
    /**
     * IDLE and ERROR both complete the deferred, so a failed lookup still lets code generation go
     * ahead using the metadata it already has. Other states such as BUSY are ignored, and
     * completing an already-completed deferred has no effect.
     */
    override fun onStatus(message: JupyterStatusMessage) {
      when (message.executionState) {
        JupyterExecutionState.IDLE -> {
          tableInfoResolved.complete(Unit)
          finalizeCallback()
        }
        JupyterExecutionState.ERROR -> {
          tableInfoResolved.complete(Unit)
          finalizeCallback()
        }
        else -> {}
      }
    }

    override fun onUpdateOutput(message: JupyterMessage) {
      val output = JupyterOutputsBase.fromMessage(message)
      // Only stream output is used. Its lines are joined with newlines plus a trailing newline, so
      // ["a", "b"] becomes "a\nb\n". Any other output kind becomes "" and is skipped.
      val outputAsText = if (output is JupyterStreamOutput) {
        output.text.joinToString(separator = "\n", postfix = "\n")
      }
      else {
        ""
      }
      if (outputAsText.isEmpty()) {
        return
      }
      // Output that cannot be parsed into variable properties leaves the metadata unchanged.
      val variableProperties = parseVariableProperties(outputAsText) ?: return
      updateTableInfo(variableProperties)
    }

    /**
     * Needs the input variable name, the kernel's frame accessor and its current variable list,
     * and returns null if any of these is missing. The text is parsed against the debug value
     * found for that variable name.
     */
    private fun parseVariableProperties(text: String): XValueChildrenList? {
      val variableName = cell.getDataWranglerMetadata()?.inputVariableName ?: return null
      val runtimeEnvService = project.service<JupyterRuntimeEnvService>()
      val frameAccessor = runtimeEnvService.getFrameAccessor(notebookVirtualFile.file) ?: return null
      val childrenList = runtimeEnvService.getXValueChildrenList(notebookVirtualFile.file) ?: return null
      val variableDebugValue = findDataFrameDebugValue(variableName, childrenList) ?: return null
      return JupyterVarsFrameParser.parseFrameVars(text, variableDebugValue, frameAccessor)
    }

    private fun updateTableInfo(childrenList: XValueChildrenList) {
      val columns = extractColumnInformation(childrenList) ?: return
      // Splits the pairs into two parallel lists in column order: each first element goes to
      // columnNames and each second to columnTypes. JupyterTableInfo then receives the types first
      // and the names second.
      val (columnNames, columnTypes) = columns.map { it.first } to columns.map { it.second }
      // Overwrites the table info in the cell metadata. This is what computeAndCacheSource reads
      // once the deferred completes.
      cell.setDataWranglerMetadata(
        setMetadataTableInfo(cell.getDataWranglerMetadataOrDefault(), JupyterTableInfo(columnTypes, columnNames)))
    }
  }
}
