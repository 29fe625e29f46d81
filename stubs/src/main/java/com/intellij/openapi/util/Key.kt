// Stand-in for the IDE's typed key.
package com.intellij.openapi.util

class Key<T>(val name: String)
