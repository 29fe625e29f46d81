// Stand-in for the notebook editor's cell view.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookCellLines

class EditorCell(val interval: NotebookCellLines.Interval)
