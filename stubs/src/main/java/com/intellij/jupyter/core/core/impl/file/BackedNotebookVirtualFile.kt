// Stand-in for the IDE's notebook file: its text is the notebook's cells, each under a `#%%` line.
package com.intellij.jupyter.core.core.impl.file

import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class BackedNotebookVirtualFile(path: Path, val notebook: JupyterNotebook) : VirtualFile(path) {
  val file: VirtualFile get() = this
  override val text get() = notebook.cells.joinToString("\n") { "#%%\n" + it.source }

  fun getNotebookOrNull(): JupyterNotebook? = notebook
}
