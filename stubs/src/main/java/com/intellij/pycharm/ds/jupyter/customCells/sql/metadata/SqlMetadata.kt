// Stand-in for the SQL cell's metadata: the variable that holds the query's result.
package com.intellij.pycharm.ds.jupyter.customCells.sql.metadata

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell

class JupyterSqlMetadata(val variableName: String?)

fun JupyterCell.getSqlMetadata() = metadata["sql"] as JupyterSqlMetadata?
