package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.startOffset

object JupyterCustomCommandProcessor {
  /**
   * Rewrites the `def` line and the docstring of [command]'s function in [file] from [newInfo], in the format that
   * [JupyterCustomCommandParser] reads; the body stays as it is.
   */
  fun updateCustomCommand(project: Project,
                          file: VirtualFile,
                          command: JupyterCustomCommandFactory,
                          newInfo: JupyterCustomCommandInfo.FunctionInfo) {
    val function = JupyterCustomCommandParser.findFunction(project, file, command.info.func.id) ?: return
    val text = function.containingFile.text
    val body = function.statementList.startOffset
    val bodyLine = text.lastIndexOf('\n', body) + 1
    val indent = text.substring(bodyLine, body)
    // The kept part starts at the line after the docstring, or at the body's first line without one.
    val kept = if (function.docStringValue == null) bodyLine
    else text.indexOf('\n', text.indexOf(text.substring(body, body + 3), body + 3)).let { if (it < 0) text.length else it + 1 }
    val args = newInfo.args.joinToString(", ") { arg ->
      arg.id + (arg.type?.ifBlank { null }?.let { ": $it" } ?: "") + (arg.def?.ifBlank { null }?.let { " = $it" } ?: "")
    }
    val docLines = listOf("name" to newInfo.displayName, "description" to newInfo.description, "group" to newInfo.group,
                          "label" to newInfo.label, "details" to newInfo.details) + newInfo.args.map { it.id to it.displayName }
    val docString = docLines.filter { it.second != null }.joinToString("") { "$indent${it.first}: ${it.second}".trimEnd() + "\n" }
    val header = "def ${newInfo.id}($args):\n$indent\"\"\"\n$docString$indent\"\"\"\n"
    VfsUtil.saveText(file, text.replaceRange(function.startOffset, kept, header))
  }
}
