// Stand-in for the Jupyter runtime service: one kernel for each notebook file, and the kernel's variables.
package com.intellij.jupyter.py.editor.completion

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernel
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.PyFrameAccessor
import java.util.concurrent.ConcurrentHashMap

class JupyterRuntimeEnvService {
  private val kernels = ConcurrentHashMap<VirtualFile, JupyterKernel>()

  fun kernel(file: VirtualFile): JupyterKernel = kernels.computeIfAbsent(file) { JupyterKernel() }
  fun getFrameAccessor(file: VirtualFile): PyFrameAccessor? = kernels[file]
  fun getXValueChildrenList(file: VirtualFile): XValueChildrenList? = kernels[file]?.variables
}
