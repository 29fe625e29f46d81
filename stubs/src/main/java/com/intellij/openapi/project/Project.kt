// Stand-in for the IDE's project: it holds one instance of each project service and the scope handed to them.
package com.intellij.openapi.project

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

interface DumbAware

class Project {
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = ConcurrentHashMap<Class<*>, Any>()

  /** The project's one [type] service; its constructor may take the project and the coroutine scope. */
  fun <T : Any> getService(type: Class<T>): T = type.cast(services.computeIfAbsent(type) {
    val constructor = type.declaredConstructors.single().apply { isAccessible = true }
    constructor.newInstance(*constructor.parameterTypes.map { if (it == Project::class.java) this else coroutineScope }.toTypedArray())
  })
}
