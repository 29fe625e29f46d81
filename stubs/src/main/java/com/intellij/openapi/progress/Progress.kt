// Stand-in for the IDE's action coroutine scope: the host sets it while an action runs and waits for what it launches.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope

val actionCoroutineScope = ThreadLocal<CoroutineScope>()

fun currentThreadCoroutineScope(): CoroutineScope = actionCoroutineScope.get()
