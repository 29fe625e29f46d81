// The example: plays the IDE that loads the plug-in from its plugin.xml, on a notebook or on a folder of custom operations.
// With `auto` last, it answers the popups with Enter and the dialog with OK itself.
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.runInlayPass
import com.intellij.dataWrangler.jupyterPython.cell.JupyterDataWranglerInputNamePopup
import com.intellij.dataWrangler.jupyterPython.cell.JupyterDataWranglerOutputNamePopup
import com.intellij.dataWrangler.jupyterPython.cell.getDataWranglerMetadata
import com.intellij.dataWrangler.jupyterPython.cell.inputVariableNameProperty
import com.intellij.dataWrangler.jupyterPython.cell.variableNameProperty
import com.intellij.ide.PluginXml
import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCellAction
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutor
import com.intellij.jupyter.core.jupyter.connections.execution.runCell
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputUniqueNameGenerator
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputVariablePopup
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.JupyterStreamOutput
import com.intellij.jupyter.py.editor.completion.JupyterRuntimeEnvService
import com.intellij.notebooks.visualization.getCellByOrdinal
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.awt.Window
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JDialog
import javax.swing.Timer
import kotlin.io.path.createDirectories
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readText
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

/**
 * Set once by main from the last argument and read by later; while false, every popup and dialog
 * waits for a person to answer it.
 */
private var auto = false

fun main(args: Array<String>) {
  // Only the last argument switches auto mode on, so the mode word stays first and `notebook FILE
  // auto` and `operations DIR auto` both work.
  auto = args.last() == "auto"
  when (args.firstOrNull()) {
    "notebook" -> notebook(Path.of(args[1]))
    "operations" -> operations(Path.of(args[1]))
    else -> println("usage: notebook FILE | operations DIR, then auto to answer the popups and the dialog")
  }
  // Ends the JVM even while Swing or other non-daemon threads are still running.
  exitProcess(0)
}

/** In auto mode, presses [press] a second after a popup or dialog opens. */
private fun later(press: () -> Unit) {
  // A one-shot Swing timer fires press once, on the event thread, a second after the call; outside
  // auto mode nothing is scheduled.
  if (auto) Timer(1000) { press() }.apply { isRepeats = false }.start()
}

private fun show(popup: JupyterDataInputVariablePopup) {
  // Scheduled before show so that it fires while the popup is open; posting the text field's
  // action event stands in for pressing Enter.
  later { popup.textField.postActionEvent() }
  popup.show()
}

/** Runs the notebook's cells, inserts a data-wrangler cell below the last, names its variables and runs it. */
fun notebook(path: Path) = runBlocking {
  val project = Project()
  // Splits at lines starting with #%%, drops the text before the first marker and trims each
  // cell's end; for example "#%%\na = 1\n#%% b\nb\n" gives the cells "a = 1" and "b".
  val cells = path.readText().split(Regex("(?m)^#%%.*\n")).drop(1).map { JupyterCell(JupyterCellType.CODE, it.trimEnd()) }
  val file = BackedNotebookVirtualFile(path, JupyterNotebook(cells.toMutableList()))
  val editor = EditorImpl(project, file)
  val executors = PluginXml.extensions<JupyterTaskExecutor>("jupyter.taskExecutor")
  // Every cell runs in order, so the kernel holds their variables before the data-wrangler cell is
  // inserted and its popups read them.
  for (ordinal in cells.indices) runCell(project, editor, ordinal, executors)
  val icon = PluginXml.actionIcon("NotebookInsertDataWranglerCellAction")
  println("Inserting a data-wrangler cell (action icon ${icon.iconWidth}x${icon.iconHeight})")
  (PluginXml.action("NotebookInsertDataWranglerCellAction") as NotebookInsertCellAction).actionPerformed(editor, cells.lastIndex)
  val cell = file.notebook.getCell(cells.size)
  // The kernel's variables, asserted non-null; their names feed the one name generator that both
  // popups share.
  val variables = project.service<JupyterRuntimeEnvService>().getXValueChildrenList(file)!!
  val names = JupyterDataInputUniqueNameGenerator((0 until variables.size()).map(variables::getName))
  // The input popup comes first, then the output popup; each one writes its name into the cell's
  // metadata through the property it is given.
  show(JupyterDataWranglerInputNamePopup(editor, EditorCell(editor.getCellByOrdinal(cells.size)), inputVariableNameProperty(cell), names))
  show(JupyterDataWranglerOutputNamePopup(editor, variableNameProperty(cell), names))
  // The new cell runs only after both names have been set.
  runCell(project, editor, cells.size, executors)
  println("metadata: ${cell.getDataWranglerMetadata()}\nsource:\n${cell.source}\noutput:")
  // Each output is cast to a stream output, and its list of text lines is joined for printing.
  cell.outputs?.forEach { println((it as JupyterStreamOutput).text.joinToString("\n")) }
}

/** Takes [dir] as the custom-operations root, lists the Edit buttons of its files, clicks the first and prints its file. */
fun operations(dir: Path) {
  val config = Files.createTempDirectory("config")
  // The config folder's dataWrangler/customOperations is a symbolic link to dir, so dir is taken
  // as the custom-operations root once the property below points at this folder.
  val root = Files.createSymbolicLink(config.resolve("dataWrangler").createDirectories().resolve("customOperations"), dir.toAbsolutePath())
  // Set before the Project is created, so that anything reading the config folder afterwards sees
  // the temporary one.
  System.setProperty("idea.config.path", config.toString())
  val project = Project()
  // single() fails unless exactly one provider is registered under this extension point.
  val provider = PluginXml.extensions<InlayHintsProvider<NoSettings>>("codeInsight.inlayProvider").single()
  // Files are taken in name order; each inline element of the inlay pass pairs an offset with a
  // button, so one file can give several buttons.
  val buttons = root.listDirectoryEntries("*.py").sorted().flatMap { path ->
    val file = VirtualFile(path)
    runInlayPass(provider, PsiManager.getInstance(project).findFile(file)!!, Editor(project, file)).inlineElements.map { (offset, button) ->
      println("${path.fileName}, offset $offset: [${button.text}] ${button.tooltip}")
      path to button
    }
  }
  // Returns without clicking anything when no file gives a button.
  val (path, button) = buttons.firstOrNull() ?: return
  // Scheduled before the click, so in auto mode the last showing window, taken as the dialog, gets
  // its default button pressed a second later.
  later { (Window.getWindows().last { it.isShowing } as JDialog).rootPane.defaultButton.doClick() }
  button.click()
  // The file is read again after the click, so any change the dialog saved appears in the print.
  println(path.readText())
}
