package com.intellij.dataWrangler.jupyterPython

import java.util.ResourceBundle

/**
 * The texts of the notebook integration, from messages/DataWranglerJupyterPyBundle.properties.
 */
object DataWranglerJupyterPyBundle {
  private val bundle = ResourceBundle.getBundle("messages.DataWranglerJupyterPyBundle")

  fun message(key: String): String = bundle.getString(key)
}
