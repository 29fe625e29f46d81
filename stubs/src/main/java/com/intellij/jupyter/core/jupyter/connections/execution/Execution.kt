// Stand-ins for the Jupyter connection: execution tasks and their executors, a kernel that runs code in a real python3
// (the system property jupyter.python names it), and the host's run of a cell.
package com.intellij.jupyter.core.jupyter.connections.execution

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallbackAdapter
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterExecutionState
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage
import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputsBase
import com.intellij.jupyter.py.editor.completion.JupyterRuntimeEnvService
import com.intellij.jupyter.py.variables.JupyterVarsFrameParser
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.getCellByOrdinal
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.PyFrameAccessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JupyterExecutionTask(val code: String,
                           val options: Options,
                           val onError: (Throwable) -> Unit,
                           val callbacks: List<JupyterExecutionCallbackAdapter>?,
                           val notebookVirtualFile: BackedNotebookVirtualFile,
                           val contextFile: BackedNotebookVirtualFile,
                           val project: Project?) {
  /** A cell execution puts its output into the cell at [cellPointer]; a silent one only hands it to the callbacks. */
  data class Options(val cellPointer: NotebookIntervalPointer?, private val data: Map<Key<*>, Any> = mapOf()) {
    fun <T : Any> withData(key: Key<T>, value: T) = copy(data = data + (key to value))

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: Key<T>): T? = data[key] as T?

    companion object {
      fun cellExecution(cellPointer: NotebookIntervalPointer) = Options(cellPointer)
      fun silentExecution() = Options(null)
    }
  }
}

interface JupyterTaskExecutor {
  fun createTasksIfApplicable(project: Project, notebookVirtualFile: BackedNotebookVirtualFile, document: Document,
                              cellPointer: NotebookIntervalPointer): List<JupyterExecutionTask>?
  suspend fun executeIfApplicable(task: JupyterExecutionTask): JupyterTaskExecutorResult?
  fun onTasksCanceled(taskWithError: JupyterExecutionTask, canceledTasks: List<JupyterExecutionTask>)
  fun interruptExecution(project: Project, notebookVirtualFile: BackedNotebookVirtualFile)
}

sealed class JupyterTaskExecutorResult {
  /** The task to run in place of the one handed in. */
  class FinishedSuccessfully(val task: JupyterExecutionTask) : JupyterTaskExecutorResult()
}

/** One python3 process that keeps its variables between runs; `pydev_jupyter_vars.get_variable(name)` prints a variable's children. */
class JupyterKernel : PyFrameAccessor {
  /**
   * The kernel is a plain python3 process fed code over stdin, unlike a Jupyter kernel, which is
   * reached over the Jupyter messaging protocol. IPython syntax such as magics therefore fails to
   * parse here and ends as an error.
   */
  private val process = ProcessBuilder(System.getProperty("jupyter.python", "/usr/bin/python3"), "-c", DRIVER)
    .redirectError(ProcessBuilder.Redirect.INHERIT).start()
  private val input = process.outputStream.bufferedWriter()
  private val output = process.inputStream.bufferedReader()

  /** The kernel's variables after the last run. */
  @Volatile var variables = XValueChildrenList()
    private set

  /** Runs [code]; gives whether it ran without error, and what it printed (the last bare expression's value or the error too). */
  @Synchronized
  fun execute(code: String): Pair<Boolean, String> {
    input.write("${code.length}\n$code")
    input.flush()
    val ok = output.readLine() == "ok"
    val text = read()
    variables = JupyterVarsFrameParser.parseFrameVars(read(), null, this)
    return ok to text
  }

  private fun read(): String {
    val chars = CharArray(output.readLine().toInt())
    var count = 0
    while (count < chars.size) count += output.read(chars, count, chars.size - count)
    return String(chars)
  }
}

/**
 * A Jupyter kernel sends the last expression's value as an execute_result, a failure as an error
 * message and stderr as its own stream. This driver instead prints all of them into one text,
 * which runCell turns into a single stream output.
 */
private val DRIVER = """
import ast, contextlib, io, sys, traceback, types
ns = {}
class pydev_jupyter_vars:
    def get_variable(name):
        value = ns[name]
        if type(value).__name__ == 'DataFrame':
            for column, dtype in value.dtypes.items():
                print(f'{column}\t{dtype}')
ns['pydev_jupyter_vars'] = pydev_jupyter_vars
def send(text):
    sys.__stdout__.write(f'{len(text)}\n{text}')
for line in sys.stdin:
    code = sys.stdin.read(int(line))
    out, status = io.StringIO(), 'ok'
    with contextlib.redirect_stdout(out), contextlib.redirect_stderr(out):
        try:
            tree = ast.parse(code)
            last = tree.body.pop() if tree.body and isinstance(tree.body[-1], ast.Expr) else None
            exec(compile(tree, '<cell>', 'exec'), ns)
            value = eval(compile(ast.Expression(last.value), '<cell>', 'eval'), ns) if last else None
            if value is not None:
                print(repr(value))
        except Exception:
            status = 'error'
            traceback.print_exc()
    sys.__stdout__.write(status + '\n')
    send(out.getvalue())
    send(''.join(f'{k}\t{type(v).__module__}.{type(v).__qualname__}\n' for k, v in ns.items()
                 if not k.startswith('_') and k != 'pydev_jupyter_vars' and not isinstance(v, types.ModuleType)))
    sys.__stdout__.flush()
"""

/** The host's run of a cell: the tasks of the first executor that makes some (else one task with the cell's code), in order. */
suspend fun runCell(project: Project, editor: Editor, ordinal: Int, executors: List<JupyterTaskExecutor>) {
  val file = getNotebookFileOrNull(editor)!!
  val cell = file.notebook.getCell(ordinal)
  val pointer = NotebookIntervalPointer { file.notebook.cells.indexOf(cell).takeIf { it >= 0 }?.let(editor::getCellByOrdinal) }
  val kernel = project.service<JupyterRuntimeEnvService>().kernel(file)
  val tasks = executors.firstNotNullOfOrNull { it.createTasksIfApplicable(project, file, editor.document, pointer) }
              ?: listOf(JupyterExecutionTask(cell.source, JupyterExecutionTask.Options.cellExecution(pointer), {}, null, file, file, project))
  for (planned in tasks) {
    val result = executors.firstNotNullOfOrNull { it.executeIfApplicable(planned) }
    val task = (result as? JupyterTaskExecutorResult.FinishedSuccessfully)?.task ?: planned
    val (ok, text) = withContext(Dispatchers.IO) { kernel.execute(task.code) }
    val output = JupyterMessage("stream", text)
    val status = JupyterStatusMessage(if (ok) JupyterExecutionState.IDLE else JupyterExecutionState.ERROR)
    for (callback in task.callbacks.orEmpty()) {
      if (text.isNotEmpty()) callback.onUpdateOutput(output)
      callback.onStatus(status)
    }
    val target = task.options.cellPointer?.get()?.let { file.notebook.getCell(it.ordinal) } ?: continue
    if (text.isNotEmpty()) target.outputs = target.outputs.orEmpty() + listOfNotNull(JupyterOutputsBase.fromMessage(output))
  }
}
