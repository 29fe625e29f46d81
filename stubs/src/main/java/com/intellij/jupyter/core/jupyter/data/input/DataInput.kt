// Stand-ins for the Jupyter data-input cell: its metadata, and the popup that names a cell's variable.
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import java.awt.Frame
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.KeyStroke

class JupyterDataInputMetadata(val variableName: String?)

fun JupyterCell.getDataInputMetadata() = metadata["data_input"] as JupyterDataInputMetadata?

fun JupyterCell.getDataInputTableMetadata() = metadata["data_input_table"] as JupyterDataInputMetadata?

/** A cell's variable name, as the popup reads and stores it. */
class JupyterDataInputCellProperty(val get: () -> String?, val set: (String) -> Unit)

/** Gives df1, df2, … the first that [used] does not hold. */
class JupyterDataInputUniqueNameGenerator(private val used: Collection<String>) {
  fun generate() = generateSequence(1) { it + 1 }.map { "df$it" }.first { it !in used }
}

abstract class JupyterDataInputVariablePopup(private val editor: Editor,
                                             private val name: JupyterDataInputCellProperty,
                                             nameGenerator: JupyterDataInputUniqueNameGenerator) {
  val textField = JTextField(name.get() ?: nameGenerator.generate(), 16)

  abstract fun getTextBeforeVariableName(): String

  open fun getPopupListener(textField: JTextField): JBPopupListener = object : JBPopupListener {}

  /** Shows the popup until Enter (which stores the name) or Escape closes it. */
  fun show() {
    val dialog = JDialog(null as Frame?, true)
    val listener = getPopupListener(textField)
    fun close(ok: Boolean) {
      if (ok) name.set(textField.text)
      dialog.dispose()
      listener.onClosed(LightweightWindowEvent(ok))
    }
    textField.addActionListener { close(true) }
    textField.registerKeyboardAction({ close(false) }, KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_FOCUSED)
    dialog.add(JPanel().apply { add(JLabel(getTextBeforeVariableName())); add(textField) })
    dialog.isUndecorated = true
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
  }
}
