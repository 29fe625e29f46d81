// Stand-ins for the Jupyter editor helpers: an editor's notebook file and its cells.
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.openapi.editor.Editor

fun getNotebookFileOrNull(editor: Editor): BackedNotebookVirtualFile? = editor.virtualFile as? BackedNotebookVirtualFile

@JvmName("notebookFileOrNull")
fun Editor.getNotebookFileOrNull(): BackedNotebookVirtualFile? = getNotebookFileOrNull(this)

fun Editor.getJupyterCell(ordinal: Int): JupyterCell? = getNotebookFileOrNull()?.notebook?.cells?.getOrNull(ordinal)
