/*
 * Popup for naming the output variable of a data wrangler cell. It reuses the Jupyter data input
 * variable popup, with its name property and unique name generator, and only swaps the text shown
 * before the variable name for a localized bundle message.
 */
package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.dataWrangler.jupyterPython.DataWranglerJupyterPyBundle
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputCellProperty
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputUniqueNameGenerator
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputVariablePopup
import com.intellij.openapi.editor.Editor

class JupyterDataWranglerOutputNamePopup(editor: Editor,
                                         name: JupyterDataInputCellProperty,
                                         nameGenerator: JupyterDataInputUniqueNameGenerator) :
  JupyterDataInputVariablePopup(editor, name, nameGenerator) {

  override fun getTextBeforeVariableName(): String =
    DataWranglerJupyterPyBundle.message("action.JupyterDataWranglerOutputNamePopup.text.before.variable")
}
