// Stand-in for the Python plug-in's PSI: a small line-based parser of a file's top-level statements, comments and whitespace.
package com.jetbrains.python.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace

open class PyStatement(text: String, offset: Int, children: List<PsiElement> = listOf()) : PsiElement(text, offset, children)

class PyExpressionStatement(text: String, offset: Int, expression: PsiElement) : PyStatement(text, offset, listOf(expression))

class PyReferenceExpression(val name: String, offset: Int) : PsiElement(name, offset)

class PyParameter(val name: String, val annotation: String?, val defaultValueText: String?)

class PyClass(val qualifiedName: String?)

class PyFunction(text: String, offset: Int, val name: String?, val parameters: List<PyParameter>, val docStringValue: String?,
                 val statementList: PsiElement) : PyStatement(text, offset, listOf(statementList))

class PyFile(virtualFile: VirtualFile, project: Project, text: String) : PsiFile(virtualFile, project, text, parse(text))

private val KEYWORDS = setOf("import", "from", "class", "if", "elif", "else", "for", "while", "with", "try", "except", "finally",
                             "return", "del", "pass", "raise", "assert", "global", "nonlocal", "break", "continue", "async")

/** Calls [onChar] for each character outside strings and comments with the bracket depth before it; gives the depth at the end. */
private fun scan(text: String, onChar: (Int, Char, Int) -> Unit = { _, _, _ -> }): Int {
  var depth = 0
  var quote: Char? = null
  var i = 0
  while (i < text.length) {
    val c = text[i]
    when {
      quote != null -> if (c == '\\') i++ else if (c == quote) quote = null
      c == '"' || c == '\'' -> quote = c
      c == '#' -> i = text.indexOf('\n', i).let { if (it < 0) text.length else it } - 1
      else -> {
        onChar(i, c, depth)
        if (c in "([{") depth++ else if (c in ")]}") depth--
      }
    }
    i++
  }
  return depth
}

/** A statement starts at a line that is not indented and goes on over indented lines and open brackets. */
private fun parse(text: String): List<PsiElement> {
  // Only top-level statements become children here, and a function body stays one plain element,
  // while PyCharm's PSI parses every nested statement.
  val starts = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }
  fun end(line: Int) = text.indexOf('\n', starts[line]).let { if (it < 0) text.length else it }
  fun line(line: Int) = text.substring(starts[line], end(line))
  val elements = mutableListOf<PsiElement>()
  var done = 0
  fun add(element: PsiElement) {
    if (element.textOffset > done) elements += PsiWhiteSpace(text.substring(done, element.textOffset), done)
    elements += element
    done = element.textOffset + element.text.length
  }
  var i = 0
  while (i < starts.size) {
    val first = line(i)
    if (first.isBlank() || first[0].isWhitespace()) i++
    else if (first.startsWith("#")) add(PsiComment(first, starts[i++]))
    else {
      var last = i
      var j = i + 1
      while (j < starts.size && (line(j).let { it.isBlank() || it[0].isWhitespace() } || scan(text.substring(starts[i], end(last))) > 0)) {
        if (line(j).isNotBlank()) last = j
        j++
      }
      add(statement(text.substring(starts[i], end(last)), starts[i]))
      i = last + 1
    }
  }
  if (text.length > done) elements += PsiWhiteSpace(text.substring(done), done)
  return elements
}

private fun statement(text: String, offset: Int): PsiElement {
  val word = text.takeWhile { it.isLetterOrDigit() || it == '_' }
  // Only a leading def gives a function; async def falls under the keyword async and becomes a
  // plain statement, unlike PyCharm, which makes it a PyFunction.
  if (word == "def") return function(text, offset)
  var assignment = false
  scan(text) { i, c, depth ->
    if (c == '=' && depth == 0 && text.getOrElse(i + 1) { ' ' } != '=' && text.getOrElse(i - 1) { ' ' } !in "=!<>") assignment = true
  }
  if (word in KEYWORDS || assignment) return PyStatement(text, offset)
  // Only a statement that is one bare name becomes a reference; a qualified name such as a.b, a
  // reference expression in PyCharm, stays plain.
  val reference = word == text && !text[0].isDigit()
  return PyExpressionStatement(text, offset, if (reference) PyReferenceExpression(text, offset) else PsiElement(text, offset))
}

private fun function(text: String, offset: Int): PyFunction {
  var open = -1
  var close = -1
  var colon = -1
  val commas = mutableListOf<Int>()
  scan(text) { i, c, depth ->
    if (c == '(' && depth == 0 && open < 0) open = i
    if (c == ',' && depth == 1 && close < 0) commas += i
    if (c == ')' && depth == 1 && close < 0) close = i
    if (c == ':' && depth == 0 && close >= 0 && colon < 0) colon = i
  }
  val parameters = (listOf(open) + commas + close).zipWithNext { a, b -> text.substring(a + 1, b) }.filter { it.isNotBlank() }.map(::parameter)
  val bodyStart = (colon + 1 until text.length).firstOrNull { !text[it].isWhitespace() } ?: text.length
  val body = text.substring(bodyStart)
  // Only a triple-quoted string counts as a docstring here, unlike Python, where any string
  // literal first in the body is one.
  val quote = body.take(3).takeIf { it == "\"\"\"" || it == "'''" }
  val docString = quote?.let { body.substring(3, body.indexOf(it, 3).coerceAtLeast(3)) }
  return PyFunction(text, offset, Regex("""def\s+(\w+)""").find(text)?.groupValues?.get(1), parameters, docString,
                    PsiElement(body, offset + bodyStart))
}

/** `name: annotation = default`, each part but the name optional. */
private fun parameter(text: String): PyParameter {
  var equals = text.length
  scan(text) { i, c, depth -> if (c == '=' && depth == 0 && equals == text.length) equals = i }
  val head = text.substring(0, equals).split(':', limit = 2)
  return PyParameter(head[0].trim(), head.getOrNull(1)?.trim(), text.substring(equals).removePrefix("=").trim().ifEmpty { null })
}
