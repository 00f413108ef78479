// Stand-in for the share-link (dynamic link) service, not rebuilt: the Play services task it gives
// completes on a worker thread with a link made from the landscape's id.
package yo.activity

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import yo.host.worker.WorkerExecutors
import yo.lib.gl.stage.landscape.LandscapeInfo

object ShareLinkHelper {
    @JvmStatic
    fun createDynamicLink(info: LandscapeInfo): Task<Uri> =
        Tasks.call(WorkerExecutors.getExecutor()) { Uri.parse("https://share.example/l/" + Uri.encode(info.id)) }
}
