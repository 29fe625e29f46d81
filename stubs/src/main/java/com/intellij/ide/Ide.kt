// Stand-ins for the IDE's settings store (in memory) and for its plug-in loader, which reads META-INF/plugin.xml.
package com.intellij.ide

import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class PropertiesComponent {
  private val values = ConcurrentHashMap<String, Boolean>()
  fun getBoolean(name: String, defaultValue: Boolean) = values[name] ?: defaultValue
  fun setValue(name: String, value: Boolean) { values[name] = value }

  companion object {
    private val instance = PropertiesComponent()
    fun getInstance() = instance
  }
}

object PluginXml {
  private val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(PluginXml::class.java.getResourceAsStream("/META-INF/plugin.xml")).documentElement

  private fun elements(tag: String) = root.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

  private fun create(className: String): Any = Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()

  /** New instances of the classes registered under [tag]. */
  @Suppress("UNCHECKED_CAST")
  fun <T> extensions(tag: String): List<T> = elements(tag).map { create(it.getAttribute("implementation").ifEmpty { it.getAttribute("implementationClass") }) as T }

  private fun actionElement(id: String) = elements("action").single { it.getAttribute("id") == id }

  fun action(id: String): Any = create(actionElement(id).getAttribute("class"))

  /** The icon of action [id]: a static field named as `package.Class.FIELD`. */
  fun actionIcon(id: String): Icon = actionElement(id).getAttribute("icon")
    .let { Class.forName(it.substringBeforeLast('.')).getField(it.substringAfterLast('.')).get(null) as Icon }
}
