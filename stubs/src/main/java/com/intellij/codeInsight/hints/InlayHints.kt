// Stand-ins for the IDE's inlay-hints API, and the host's pass that runs a provider over a file's PSI.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.JComponent

class SettingsKey<T>(val id: String)

class NoSettings

interface ChangeListener {
  fun settingsChanged()
}

interface ImmediateConfigurable {
  fun createComponent(listener: ChangeListener): JComponent
}

interface InlayHintsCollector {
  fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

interface InlayHintsProvider<T : Any> {
  val key: SettingsKey<T>
  val previewText: String?
  val name: String
  fun createSettings(): T
  fun createConfigurable(settings: T): ImmediateConfigurable
  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}

/** The inline presentations that a pass adds, by offset. */
class InlayHintsSink {
  val inlineElements = mutableListOf<Pair<Int, InlayPresentation>>()

  fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
    inlineElements += offset to presentation
  }
}

/** The host's inlay pass: [provider]'s collector visits the file's elements until it answers false. */
fun <T : Any> runInlayPass(provider: InlayHintsProvider<T>, file: PsiFile, editor: Editor): InlayHintsSink {
  val sink = InlayHintsSink()
  val collector = provider.getCollectorFor(file, editor, provider.createSettings(), sink) ?: return sink
  fun visit(element: PsiElement) {
    if (collector.collect(element, editor, sink)) element.children.forEach(::visit)
  }
  visit(file)
  return sink
}
