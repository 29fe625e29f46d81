// Stand-ins for the Python debugger's value of a variable (its name and qualified type) and for the frame it is read from.
package com.jetbrains.python.debugger

import com.intellij.xdebugger.frame.XValue

class PyDebugValue(val name: String, val type: String) : XValue()

interface PyFrameAccessor
