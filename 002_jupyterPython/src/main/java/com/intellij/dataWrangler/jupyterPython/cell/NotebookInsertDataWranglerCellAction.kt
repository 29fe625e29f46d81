package com.intellij.dataWrangler.jupyterPython.cell

/**
 * Fixed offset used when looking up cells; its meaning depends on the action's lookup logic.
 */
private const val CELL_LOOKUP_OFFSET = 2
