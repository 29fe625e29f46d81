package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.python.psi.PyFunction

/**
 * Reads custom operations from Python files. Every public top-level function is one; its parameters are its arguments,
 * the first being the DataFrame. Its docstring may hold `name:`, `description:`, `group:`, `label:` and `details:`
 * lines, and an `<argument>:` line with an argument's display name.
 */
object JupyterCustomCommandParser {
  fun isOperationFunction(function: PyFunction): Boolean = function.parent is PsiFile && function.name?.startsWith("_") == false

  internal fun findFunction(project: Project, file: VirtualFile, id: String): PyFunction? =
    PsiManager.getInstance(project).findFile(file)?.children?.firstOrNull { it is PyFunction && it.name == id && isOperationFunction(it) } as PyFunction?

  /**
   * The operation that the function [id] of [file] defines, or null when there is no such operation function.
   */
  fun findCustomCommands(project: Project, file: VirtualFile, id: String): JupyterCustomCommandFactory? {
    val function = findFunction(project, file, id) ?: return null
    val docString = function.docStringValue.orEmpty().lines().filter { ':' in it }
      .associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
    val args = function.parameters.map { JupyterCustomCommandInfo.ArgInfo(it.name, docString[it.name], it.annotation, it.defaultValueText) }
    return JupyterCustomCommandFactory(JupyterCustomCommandInfo(file, JupyterCustomCommandInfo.FunctionInfo(
      id, docString["name"], docString["description"].orEmpty(), docString["group"].orEmpty(), docString["label"], docString["details"], args)))
  }
}
