// Stand-in for the IDE's editor implementation.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class EditorImpl(project: Project?, file: VirtualFile) : Editor(project, file)
