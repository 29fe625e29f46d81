// Stand-ins for the Jupyter variables view: the parser of a variable dump (a `name<TAB>type` line for each child) and the
// builder of Python calls.
package com.intellij.jupyter.py.variables

import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor

object JupyterVarsFrameParser {
  fun parseFrameVars(text: String, parent: PyDebugValue?, frameAccessor: PyFrameAccessor): XValueChildrenList = XValueChildrenList().apply {
    for (line in text.lines().filter { '\t' in it }) add(line.substringBefore('\t'), PyDebugValue(line.substringBefore('\t'), line.substringAfter('\t')))
  }
}

class PythonCodeBuilder {
  private val code = StringBuilder()

  /** A call of [name] with each argument as a string literal. */
  fun addFunctionCall(name: String, vararg arguments: String) = apply {
    code.append(arguments.joinToString(", ", "$name(", ")\n") { "'" + it.replace("\\", "\\\\").replace("'", "\\'") + "'" })
  }

  fun build() = code.toString()
}
