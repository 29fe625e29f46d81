/*
 * Tests the provider that puts a button on each custom operation in python files under
 * dataWrangler/customOperations in the IDE config directory, and the edit dialog that the button
 * opens. Each test points idea.config.path at a fresh temporary directory and copies the example
 * ops.py into that folder. inDialog plays the user on a second thread, acting on the dialog's
 * accessibility tree, while the test clicks the button and then joins that thread.
 */
package com.intellij.dataWrangler.jupyterPython.ds.custom

import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.runInlayPass
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandInfo.ArgInfo
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandParser.findCustomCommands
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandProcessor
import com.intellij.ide.PluginXml
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.awt.Window
import java.nio.file.Path
import javax.accessibility.AccessibleContext
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The example's operations file: `scale` with a docstring, and a private helper. */
private val SOURCE = Path.of("../example/operations/ops.py").readText()

class CustomOperationsInlayProviderTest {
  @TempDir
  lateinit var config: Path
  private lateinit var ops: Path
  private val project = Project()
  private val provider = PluginXml.extensions<InlayHintsProvider<NoSettings>>("codeInsight.inlayProvider").single()

  @BeforeEach
  fun createRoot() {
    // The property is set before each test, so the operations root lies inside that test's own
    // temporary directory.
    System.setProperty("idea.config.path", config.toString())
    ops = config.resolve("dataWrangler/customOperations").createDirectories().resolve("ops.py").apply { writeText(SOURCE) }
  }

  private fun buttons(path: Path) = VirtualFile(path).let { runInlayPass(provider, PsiManager.getInstance(project).findFile(it)!!, Editor(project, it)).inlineElements }

  // The walk is pre-order, each node before its children, so the field indices used in the steps
  // follow the dialog's layout order.
  private fun nodes(node: AccessibleContext): List<AccessibleContext> =
    listOf(node) + (0 until node.accessibleChildrenCount).flatMap { node.getAccessibleChild(it)?.accessibleContext?.let(::nodes).orEmpty() }

  private fun List<AccessibleContext>.fields() = filter { it.accessibleEditableText != null }.map { it.accessibleEditableText }

  private fun List<AccessibleContext>.press(name: String) = first { it.accessibleName == name }.accessibleAction.doAccessibleAction(0)

  /** Takes [steps] in the dialog once it shows, as a user would through its controls. */
  private fun inDialog(vararg steps: (List<AccessibleContext>) -> Unit) = thread {
    while (Window.getWindows().none { it is JDialog && it.isShowing }) Thread.sleep(50)
    val dialog = Window.getWindows().first { it is JDialog && it.isShowing }
    // The pauses let the dialog finish its layout and let each step's changes, such as the row
    // that Add creates, show up before the next step walks the tree again.
    Thread.sleep(500)
    for (step in steps) {
      // Swing components are read and changed on the event thread, so each step runs there while
      // this thread waits.
      SwingUtilities.invokeAndWait { step(nodes(dialog.accessibleContext)) }
      Thread.sleep(300)
    }
  }

  @Test
  fun `Edit opens the operation in the dialog, and OK writes the edits into its def line and docstring`() {
    val (offset, button) = buttons(ops).single()
    assertEquals(SOURCE.indexOf("\"\"\""), offset)
    var shown = listOf<String>()
    // The thread starts before the click, so it is already waiting when the dialog opens. The
    // fields shown are the function name and four texts, then four per argument: name, display
    // name, type and default. Field 2 is the description. Add appends an argument row, and its
    // last four fields get digits, an empty display name, int and 2. Field 5 is column's name, and
    // focusing it makes Remove drop column.
    val user = inDialog({ nodes -> shown = nodes.fields().map { it.getTextRange(0, it.charCount) } },
                        { nodes -> nodes.fields()[2].setTextContents("Scales a column") },
                        { nodes -> nodes.press("Add") },
                        { nodes -> nodes.fields().takeLast(4).zip(listOf("digits", "", "int", "2")).forEach { (field, text) -> field.setTextContents(text) } },
                        { nodes -> nodes.filter { it.accessibleEditableText != null }[5].accessibleComponent.requestFocus() },
                        { nodes -> nodes.press("Remove") },
                        { nodes -> nodes.press("OK") })
    button.click()
    user.join()
    assertEquals(listOf("scale", "Scale column", "Multiplies a column by a factor", "Scale {column} by {factor}", "The values of {column} times {factor}",
                        "column", "Column", "str", "\"price\"", "factor", "Factor", "float", "2.0"), shown)
    // In the expected file, the signature loses column and gains digits, and the description is
    // replaced. Column's docstring line goes, and digits gets a line with an empty display name
    // after factor's line.
    assertEquals(SOURCE.replace("column: str = \"price\", factor: float = 2.0", "factor: float = 2.0, digits: int = 2")
                   .replace("Multiplies a column by a factor", "Scales a column").replace("    column: Column\n", "")
                   .replace("factor: Factor\n", "factor: Factor\n    digits:\n"), ops.readText())
    // df has no docstring line, so it reads back with all fields null. digits' empty display name
    // reads back as "", not null.
    assertEquals(listOf(ArgInfo("df", null, null, null), ArgInfo("factor", "Factor", "float", "2.0"), ArgInfo("digits", "", "int", "2")),
                 findCustomCommands(project, VirtualFile(ops), "scale")!!.info.func.args)
  }

  @Test
  fun `Cancel leaves the file as it was`() {
    val user = inDialog({ nodes -> nodes.fields()[2].setTextContents("Scales a column") }, { nodes -> nodes.press("Cancel") })
    buttons(ops).single().second.click()
    user.join()
    assertEquals(SOURCE, ops.readText())
  }

  @Test
  fun `there are no buttons outside the root, nor while the root does not exist`() {
    // A file placed directly in the config directory lies outside the root, and once the root
    // points at a missing folder, the old ops.py gets no button either.
    assertEquals(listOf<Any>(), buttons(config.resolve("ops.py").apply { writeText(SOURCE) }))
    System.setProperty("idea.config.path", config.resolve("missing").toString())
    assertEquals(listOf<Any>(), buttons(ops))
  }

  @Test
  fun `a function without a docstring gets one, and the file reads back as written`() {
    ops.writeText("def clip(df, low=0):\n    return df.clip(low)\n")
    val command = findCustomCommands(project, VirtualFile(ops), "clip")!!
    val info = command.info.func.copy(displayName = "Clip", group = "cleaning", args = command.info.func.args + ArgInfo("high", "High", "int", "9"))
    JupyterCustomCommandProcessor.updateCustomCommand(project, VirtualFile(ops), command, info)
    assertEquals(info, findCustomCommands(project, VirtualFile(ops), "clip")!!.info.func)
    // With no docstring, the update inserts one, and reading the file back gives the same info.
    // low=0 is rewritten with spaces, high is added with its annotation, and only high gets a
    // display-name line, next to an empty description line.
    assertEquals("def clip(df, low = 0, high: int = 9):\n    \"\"\"\n    name: Clip\n    description:\n    group: cleaning\n    high: High\n" +
                 "    \"\"\"\n    return df.clip(low)\n", ops.readText())
  }
}
