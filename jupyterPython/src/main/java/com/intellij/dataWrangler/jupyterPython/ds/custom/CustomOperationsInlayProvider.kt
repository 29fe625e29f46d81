/*
 * Adds an edit button inside Python custom-operation functions and lets the user change the
 * operation through a dialog. getCollectorFor returns a collector only for files strictly below
 * the custom-command root. The collector visits PSI elements and adds a button to each PyFunction
 * that the parser recognizes as an operation. A click goes to edit, which finds the command again
 * by the function's name, opens the editor on its current function info and passes the result to
 * the processor to update the file.
 */
package com.intellij.dataWrangler.jupyterPython.ds.custom

import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayButtonPresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.dataWrangler.jupyterPython.DataWranglerJupyterPyBundle
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandFactories
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandParser
import com.intellij.dataWrangler.jupyterPython.operations.custom.JupyterCustomCommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.startOffset
import com.jetbrains.python.psi.PyFunction
import javax.swing.JComponent
import javax.swing.JPanel

@Suppress("UnstableApiUsage")
class CustomOperationsInlayProvider: InlayHintsProvider<NoSettings>, DumbAware {
  override val key: SettingsKey<NoSettings> = SettingsKey("dw.custopm.operation")
  override val previewText: String? = null

  override fun createSettings(): NoSettings {
    return NoSettings();
  }

  override val name: String
    get() = DataWranglerJupyterPyBundle.message("inlay.name");

  /**
   * The provider has no settings, so its configuration UI is just an empty panel.
   */
  override fun createConfigurable(settings: NoSettings): ImmediateConfigurable {
    return object : ImmediateConfigurable {
      override fun createComponent(listener: ChangeListener): JComponent {
        return JPanel();
      }
    }
  }

  override fun getCollectorFor(
    file: PsiFile,
    editor: Editor,
    settings: NoSettings,
    sink: InlayHintsSink
  ): InlayHintsCollector? {
    // When no custom-command root is set, no collector is returned and the file gets no hints.
    val root = JupyterCustomCommandFactories.root ?: return null
    if (!VfsUtil.isAncestor(root, file.virtualFile, true)) return null

    // Built once per collector and shared by every button that this collector creates for the
    // editor.
    val buttonFactory = InlayButtonPresentationFactory(editor, PresentationFactory(editor))
      .text(DataWranglerJupyterPyBundle.message("inlay.edit"))
      .withTooltip(DataWranglerJupyterPyBundle.message("inlay.tooltip"))

    return object : InlayHintsCollector {
      override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        if (element is PyFunction && JupyterCustomCommandParser.isOperationFunction(element)) {
          val btn = buttonFactory.onClick { _, _ ->
            edit(element)
          }.build()

          val list = element.statementList
          // The button is anchored at the start offset of the function body's statement list.
          sink.addInlineElement(list.startOffset, true, btn, true)
        }

        // Returning true keeps the traversal going, so each operation function in the file gets
        // its own button.
        return true
      }

    }
  }

  /**
   * Each lookup can come back null: no virtual file, an unnamed function, no matching command or a
   * null dialog result ends the edit with no change.
   */
  private fun edit(function: PyFunction) {
    val project = function.project
    val file = function.containingFile.virtualFile ?: return
    val id = function.name ?: return
    // The function name serves as the id that locates the command in this file.
    val command = JupyterCustomCommandParser.findCustomCommands(project, file, id) ?: return
    val newInfo = CustomOperationEditor.showEditorDialog(project, command.info.func) ?: return

    JupyterCustomCommandProcessor.updateCustomCommand(project, file, command, newInfo)
  }
}
