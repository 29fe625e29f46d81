package com.intellij.dataWrangler.jupyterPython.operations.custom

/**
 * A custom operation's argument values that differ from their defaults, by argument id.
 */
class JupyterCustomCommandParameters(val props: MutableMap<String, Any> = mutableMapOf())
