// Stand-in for the Jupyter execution callback: the host hands it a run's output and status messages.
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterStatusMessage

open class JupyterExecutionCallbackAdapter {
  open fun onStatus(message: JupyterStatusMessage) {}
  open fun onUpdateOutput(message: JupyterMessage) {}
  open fun finalizeCallback() {}
}
