package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

object JupyterCustomCommandFactories {
  /**
   * The folder of custom operations, `dataWrangler/customOperations` under the IDE's config folder; null while it does
   * not exist.
   */
  val root: VirtualFile?
    get() = VfsUtil.findFile(PathManager.getConfigDir().resolve("dataWrangler/customOperations"), true)
}
