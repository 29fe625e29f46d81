// Stand-in for the IDE debugger's values: a list of named child values.
package com.intellij.xdebugger.frame

open class XValue

class XValueChildrenList {
  private val children = mutableListOf<Pair<String, XValue>>()
  fun add(name: String, value: XValue) { children += name to value }
  fun size() = children.size
  fun getName(index: Int) = children[index].first
  fun getValue(index: Int) = children[index].second
}
