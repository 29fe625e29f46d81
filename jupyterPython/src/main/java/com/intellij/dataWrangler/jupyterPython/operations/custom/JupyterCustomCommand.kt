package com.intellij.dataWrangler.jupyterPython.operations.custom

import com.intellij.dataWrangler.jupyterPython.engine.PythonDataWranglerContext
import com.intellij.dataWrangler.operations.DataWranglerCommand

/**
 * A custom operation's command: the factory that made it, the operation and its argument values.
 */
data class JupyterCustomCommand(val factory: JupyterCustomCommandFactory,
                                val info: JupyterCustomCommandInfo,
                                val parameters: JupyterCustomCommandParameters) : DataWranglerCommand<PythonDataWranglerContext>
