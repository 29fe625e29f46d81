// Stand-in for the Python plug-in's element types; an element's type is its class.
package com.jetbrains.python

import com.jetbrains.python.psi.PyExpressionStatement

object PyElementTypes {
  val EXPRESSION_STATEMENT = PyExpressionStatement::class.java
}
