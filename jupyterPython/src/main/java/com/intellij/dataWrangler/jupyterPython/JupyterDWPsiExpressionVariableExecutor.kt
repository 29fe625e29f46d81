/*
 * Finds the Python expression statement at, or just before, the start of a given line in a
 * notebook and returns the expression inside it. The public entry point turns the line number into
 * a document offset. The private helper then takes the PSI element at that offset and climbs to
 * its enclosing expression statement. Before returning, it walks back over any whitespace and
 * comments.
 */
package com.intellij.dataWrangler.jupyterPython

import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.endOffset
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.python.PyElementTypes
import com.jetbrains.python.psi.PyExpressionStatement

/**
 * Returns null when the editor has no project, is not backed by a notebook file, or lastLine is
 * null; the `return null` inside `let` exits this whole function, not just the lambda.
 */
internal fun getLastPsiElement(editor: Editor?, lastLine: Int?): PsiElement? {
  val project = editor?.project ?: return null
  return getNotebookFileOrNull(editor)?.file?.let {
    getLastPsiElementImpl(project, it, lastLine?.let(editor.document::getLineStartOffset) ?: return null)
  }
}

@RequiresReadLock
@RequiresBackgroundThread
private fun getLastPsiElementImpl(project: Project, virtualFile: VirtualFile, offset: Int): PsiElement? {
  val psiFile = PsiManager.getInstance(project).findFile(virtualFile) ?: return null
  // No element starts at an offset equal to the file's end, so the element of the last character
  // is tried instead.
  var element = psiFile.findElementAt(offset) ?: (if (psiFile.endOffset == offset) psiFile.findElementAt(offset - 1) else null) ?: return null
  if (!isSpaceOrComment(element))
    element = PsiTreeUtil.getParentOfType(element, PyExpressionStatement::class.java) ?: return null

  // Steps back through preceding siblings, so an offset that lands in the blank space or comment
  // after a statement resolves to that statement.
  while (isSpaceOrComment(element))
    element = element.prevSibling ?: return null

  // Only expression statements qualify, and their first child is the expression itself;
  // assignments and other statements give null.
  return if (element.elementType == PyElementTypes.EXPRESSION_STATEMENT) element.firstChild else null
}


private fun isSpaceOrComment(element: PsiElement): Boolean {
  return element is PsiWhiteSpace || element is PsiComment
}
