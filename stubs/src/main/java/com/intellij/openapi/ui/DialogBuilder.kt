// Stand-ins for the IDE's dialogs: a modal dialog with the given panel and OK and Cancel.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel

class DialogBuilder(private val project: Project?) {
  private var center: JComponent? = null

  fun centerPanel(component: JComponent) = apply { center = component }

  /** Shows the dialog until OK (the default button) or Cancel closes it; gives the exit code. */
  fun show(): Int {
    var exitCode = DialogWrapper.CANCEL_EXIT_CODE
    val dialog = JDialog(null as Frame?, true)
    fun button(text: String, code: Int) = JButton(text).apply { addActionListener { exitCode = code; dialog.dispose() } }
    dialog.add(center)
    dialog.rootPane.defaultButton = button("OK", DialogWrapper.OK_EXIT_CODE)
    dialog.add(JPanel().apply { add(dialog.rootPane.defaultButton); add(button("Cancel", DialogWrapper.CANCEL_EXIT_CODE)) }, BorderLayout.SOUTH)
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
    return exitCode
  }
}

object DialogWrapper {
  const val OK_EXIT_CODE = 0
  const val CANCEL_EXIT_CODE = 1
}
