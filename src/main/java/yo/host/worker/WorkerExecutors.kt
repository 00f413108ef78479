/*
 * Shares one cached thread pool, which starts threads on demand and reuses idle ones.
 */
package yo.host.worker

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object WorkerExecutors {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun getExecutor(): Executor = executor
}
