package com.intellij.dataWrangler.impl.service

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Project service whose coroutine scope, handed in by the IDE, runs the data wrangler's background work.
 */
@Service
class DataWranglerService(val coroutineScope: CoroutineScope)
