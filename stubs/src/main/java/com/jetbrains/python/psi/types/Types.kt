// Stand-in for the Python plug-in's type inference: a name has the type of its last assignment above it, where a pandas
// constructor or read_* call (under the file's `import pandas as X`) gives a DataFrame; anything else has no known type.
package com.jetbrains.python.psi.types

import com.intellij.openapi.project.Project
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyReferenceExpression

interface PyType

class PyClassType(val pyClass: PyClass) : PyType

class TypeEvalContext private constructor() {
  fun getType(reference: PyReferenceExpression): PyType? {
    val above = reference.containingFile.children.takeWhile { it.textOffset < reference.textOffset }.map { it.text }
    val pandas = above.firstNotNullOfOrNull { Regex("""import\s+pandas(\s+as\s+(\w+))?\s*""").matchEntire(it) }
                   ?.groupValues?.get(2)?.ifEmpty { "pandas" } ?: return null
    val value = above.lastOrNull { Regex("""${reference.name}\s*=[^=].*""", RegexOption.DOT_MATCHES_ALL).matches(it) } ?: return null
    val dataFrame = Regex("""\w+\s*=\s*${Regex.escape(pandas)}\.(DataFrame|read_\w+)\(.*""", RegexOption.DOT_MATCHES_ALL).matches(value)
    return if (dataFrame) PyClassType(PyClass("pandas.core.frame.DataFrame")) else null
  }

  companion object {
    fun deepCodeInsight(project: Project) = TypeEvalContext()
  }
}
