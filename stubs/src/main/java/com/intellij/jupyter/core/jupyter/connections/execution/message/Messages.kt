// Stand-ins for the Jupyter kernel's messages: a run's output and its status.
package com.intellij.jupyter.core.jupyter.connections.execution.message

enum class JupyterExecutionState { BUSY, IDLE, ERROR }

open class JupyterMessage(val msgType: String, val text: String)

class JupyterStatusMessage(val executionState: JupyterExecutionState) : JupyterMessage("status", "")
