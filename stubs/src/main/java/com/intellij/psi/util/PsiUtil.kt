// Stand-ins for the IDE's PSI helpers; an element's type is its class.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  fun <T : PsiElement> getParentOfType(element: PsiElement?, type: Class<T>): T? =
    generateSequence(element?.parent) { it.parent }.filterIsInstance(type).firstOrNull()
}

val PsiElement.elementType: Class<*> get() = javaClass
val PsiElement.startOffset get() = textOffset
val PsiElement.endOffset get() = textOffset + text.length
