/*
 * Wraps the callback-based dynamic link task as a suspend call: it builds the task, registers a
 * completion listener on a worker executor, waits on a channel, then returns the finished task
 * whether it succeeded or not.
 */
package yo.host.ui.landscape.card

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.channels.Channel
import common.core.Log
import yo.activity.ShareLinkHelper
import yo.host.worker.WorkerExecutors
import yo.lib.gl.stage.landscape.LandscapeInfo

suspend fun dynamicLinkCoroutine(info: LandscapeInfo): Task<*> {
    // Capacity 0 makes a rendezvous channel, so receive waits until a value is actually handed
    // over.
    val channel = Channel<Any>(0)
    val task = ShareLinkHelper.createDynamicLink(info)
    task.addOnCompleteListener(WorkerExecutors.getExecutor(), DynamicLinkCompleteListener(channel))
    // suspends until the completion listener signals the channel
    channel.receive()
    Log.debug("LandscapeCardShareController", "dynamic link task finished " + task.isSuccessful)
    return task
}
