// Stand-ins for the notebook format: a notebook, its cells with metadata and outputs, and stream outputs.
package com.intellij.jupyter.core.jupyter.nbformat

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType

class JupyterNotebook(val cells: MutableList<JupyterCell>) {
  fun getCell(ordinal: Int) = cells[ordinal]
}

class JupyterCell(val cellType: JupyterCellType, @Volatile var source: String = "") {
  val metadata = ConcurrentHashMap<String, Any>()
  @Volatile var outputs: List<JupyterOutputsBase>? = null
}

open class JupyterOutputsBase {
  companion object {
    fun fromMessage(message: JupyterMessage): JupyterOutputsBase? =
      if (message.msgType == "stream") JupyterStreamOutput(message.text.removeSuffix("\n").split("\n")) else null
  }
}

class JupyterStreamOutput(val text: List<String>) : JupyterOutputsBase()
