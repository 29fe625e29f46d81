// Stand-ins for the IDE's PSI: a tree of elements over a file's text, with offsets, parents and siblings.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.psi.PyFile

open class PsiElement(val text: String, val textOffset: Int, val children: List<PsiElement> = listOf()) {
  var parent: PsiElement? = null
    private set
  open val project: Project get() = parent!!.project
  open val containingFile: PsiFile get() = parent!!.containingFile
  val firstChild get() = children.firstOrNull()
  val prevSibling get() = parent?.children?.let { it.getOrNull(it.indexOf(this) - 1) }

  init {
    children.forEach { it.parent = this }
  }

  /** The deepest element that holds [offset]. */
  fun findElementAt(offset: Int): PsiElement? =
    children.firstOrNull { offset >= it.textOffset && offset < it.textOffset + it.text.length }?.let { it.findElementAt(offset) ?: it }
}

abstract class PsiFile(val virtualFile: VirtualFile, override val project: Project, text: String, children: List<PsiElement>) :
  PsiElement(text, 0, children) {
  override val containingFile get() = this
}

class PsiWhiteSpace(text: String, offset: Int) : PsiElement(text, offset)

class PsiComment(text: String, offset: Int) : PsiElement(text, offset)

class PsiManager(private val project: Project) {
  /** The file's PSI, parsed from its current text; every file here is Python. */
  fun findFile(file: VirtualFile): PsiFile? = PyFile(file, project, file.text)

  companion object {
    fun getInstance(project: Project) = PsiManager(project)
  }
}
