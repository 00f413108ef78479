package yo.host.ui.landscape.card

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking

/**
 * Signals the channel once the task is complete; the send waits for the receiver.
 */
class DynamicLinkCompleteListener<T>(private val channel: Channel<Any>) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        // Blocks the task's callback thread until the channel takes the task.
        runBlocking { channel.send(task) }
    }
}
