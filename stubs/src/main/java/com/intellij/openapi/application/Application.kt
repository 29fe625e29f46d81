// Stand-ins for the IDE's read action and config folder (the system property idea.config.path).
package com.intellij.openapi.application

import java.nio.file.Path

/** Runs [action]; this host has no write actions to wait for. */
suspend fun <T> readAction(action: () -> T): T = action()

object PathManager {
  fun getConfigDir(): Path = Path.of(System.getProperty("idea.config.path", System.getProperty("user.home") + "/.dataWranglerHost"))
}
