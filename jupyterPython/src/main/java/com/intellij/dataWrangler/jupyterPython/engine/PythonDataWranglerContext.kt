package com.intellij.dataWrangler.jupyterPython.engine

/**
 * The context that the data wrangler's Python commands run in.
 */
class PythonDataWranglerContext
