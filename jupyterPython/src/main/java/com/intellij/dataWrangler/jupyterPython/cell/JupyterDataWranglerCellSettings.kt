package com.intellij.dataWrangler.jupyterPython.cell

import com.intellij.ide.PropertiesComponent

/**
 * Whether data-wrangler cells are offered: on by default, kept in the IDE's settings.
 */
object JupyterDataWranglerCellSettings {
  const val ENABLED_KEY = "dataWrangler.jupyter.cell.enabled"

  fun isEnabled(): Boolean = PropertiesComponent.getInstance().getBoolean(ENABLED_KEY, true)
}
