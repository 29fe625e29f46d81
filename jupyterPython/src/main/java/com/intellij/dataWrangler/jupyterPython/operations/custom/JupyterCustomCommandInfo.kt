/*
 * Pairs a custom command's source file with its function description and arguments, and each
 * argument can turn itself into a struct field for JupyterCustomCommandParameters.
 */
package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.dataWrangler.impl.operations.DWTypeDesc
import com.intellij.openapi.vfs.VirtualFile

data class JupyterCustomCommandInfo(
  val file: VirtualFile,
  val func: FunctionInfo,
) {
  data class FunctionInfo(
    val id: String,
    val displayName: String?,
    val description: String,
    val group: String,
    val label: String?,
    val details: String?,
    val args: List<ArgInfo>,
  )

  data class ArgInfo(
    val id: String,
    val displayName: String?,
    val type: String?,
    val def: String?,
  ) {
    fun asField(): DWTypeDesc.DWStructTypeDesc.Field<JupyterCustomCommandParameters, *> {
      // The type, display name and default are passed to parseType as they are, nulls included,
      // and the resulting builder makes a field keyed by the argument id.
      return parseType(type, displayName, def).buildField(id)
    }
  }
}
