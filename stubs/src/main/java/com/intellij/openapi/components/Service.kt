// Stand-in for the IDE's service API: @Service marks a service, service<T>() gives the project's instance.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

annotation class Service

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
