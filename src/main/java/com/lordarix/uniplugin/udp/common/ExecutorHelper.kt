/*
 * Provides one cached thread pool, which creates threads on demand and reuses idle ones.
 */
package com.lordarix.uniplugin.udp.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorHelper {

    /** 执行UDP Client请求的子线程 */
    val executor: ExecutorService = Executors.newCachedThreadPool()
}
