package com.intellij.dataWrangler.jupyterPython.cell.run

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.util.Key
import kotlinx.coroutines.CompletableDeferred

/**
 * What a data-wrangler cell task carries to code generation: its cell, and a deferred that completes once the cell's
 * table info is resolved.
 */
class JupyterDataWranglerGenerateCodeTaskData(val cell: JupyterCell, val tableInfoResolved: CompletableDeferred<Unit>) {
  companion object {
    val key = Key<JupyterDataWranglerGenerateCodeTaskData>("JupyterDataWranglerGenerateCodeTaskData")
  }
}
