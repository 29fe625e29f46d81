// Stand-in for the Jupyter notifications: errors go to the log (standard error).
package com.intellij.jupyter.core.jupyter.notification

import com.intellij.openapi.project.Project

object JupyterNotification {
  fun displayAndLogError(project: Project?, error: Throwable) = error.printStackTrace()
}
