// Stand-ins for the IDE's editor and document: the document reads its text live from the file that the editor shows.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

open class Editor(val project: Project?, val virtualFile: VirtualFile) {
  val document = Document { virtualFile.text }
}

class Document(private val source: () -> String) {
  val text: String get() = source()

  fun getLineStartOffset(line: Int): Int = text.split('\n').take(line).sumOf { it.length + 1 }
}
