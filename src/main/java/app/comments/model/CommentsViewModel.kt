/*
 * Runs the comment screen's loading, paging, posting, deleting and sign-in flows on top of the
 * repository, and reports through LiveData and callback fields. Each action reads positions from
 * shownRows, which the UI supplies. It then launches its work with background on the single worker
 * thread and handles the result on the main scope. The loading flag keeps a next-page load from
 * starting while another load runs. selectedPosition holds the row chosen by selectComment or
 * selectPosition, for deleteComment. onCleared cancels the scope and closes the worker, so nothing
 * should call in after it.
 */
package app.comments.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import common.core.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rs.lib.mp.locale.Translator
import yo.comments.api.commento.model.Commenter
import yo.host.ui.landscape.view.state.LoadState

/**
 * The comments of one landscape, shared by the list, the new-comment panel and the reply box of an
 * activity. The repository's blocking calls run one after another off the main thread; every
 * callback comes on it.
 * A position is a row of the list as it shows it ([shownRows]): each comment followed by its replies,
 * which a collapsed thread hides.
 */
class CommentsViewModel : ViewModel() {
    /**
     * MainScope runs on the main dispatcher, so every done callback sets LiveData and calls
     * listeners on the main thread.
     */
    private val scope = MainScope()
    /**
     * A single thread, so the repository's blocking calls run on it in turn.
     */
    private val worker = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Made on first use rather than with the view model.
     */
    private val repository by lazy { CommentsRepository() }

    /**
     * Read by every request and by shareComment, so it must be set before the first of them.
     */
    lateinit var landscapeId: String
    /**
     * When set, refresh loads that comment's thread instead of the first page, and then selects
     * its row.
     */
    var parentId: String? = null

    val state = MutableLiveData<LoadState>()
    val sending = MutableLiveData<Boolean>()
    val commentItems = MutableLiveData<List<CommentItem>>()
    val isLogoutVisible = MutableLiveData<Boolean>()

    var onStateChanged: ((LoadState) -> Unit)? = null
    var onCommentSelected: ((CommentItem) -> Unit)? = null
    var onCommentsLoaded: ((List<CommentItem>) -> Unit)? = null
    var onLoadingChanged: ((Boolean) -> Unit)? = null
    var onCommentAdded: ((Int, CommentItem) -> Unit)? = null
    var onCommentDeleted: ((Int, CommentItem) -> Unit)? = null
    var onItemUpdated: ((Int) -> Unit)? = null
    var onPositionChanged: (() -> Unit)? = null
    var onShareRequested: ((String, CharSequence) -> Unit)? = null
    var onPageSelected: ((Int) -> Unit)? = null
    /**
     * Supplied by the UI so that positions match the rows as shown. Until it is set, every lookup
     * by position finds nothing.
     */
    var shownRows: () -> List<CommentItem> = { emptyList() }
    private var onShowMessage: ((String) -> Unit)? = null
    private var onSignInRequired: (() -> Unit)? = null
    private var onDataReady: (() -> Unit)? = null
    private var onSubmitStateChanged: ((LoadState) -> Unit)? = null

    /**
     * True while refresh or a next-page load runs; onCommentShown starts nothing while it is set.
     */
    private var loading = false
    /**
     * Stays -1 until a row is chosen; with -1, deleteComment finds no row and does nothing.
     */
    private var selectedPosition = -1

    fun setOnShowMessage(listener: (String) -> Unit) {
        onShowMessage = listener
    }

    fun setOnSignInRequired(listener: () -> Unit) {
        onSignInRequired = listener
    }

    fun setOnDataReady(listener: () -> Unit) {
        onDataReady = listener
    }

    fun setOnSubmitStateChanged(listener: (LoadState) -> Unit) {
        onSubmitStateChanged = listener
    }

    /**
     * Flattens the repository's tree depth first, each parent before its children: roots A (with
     * child B, which has child C) and D give A, B, C, D. Unlike shownRows, it ignores collapsed
     * threads.
     */
    private fun rows(): List<CommentItem> {
        val result = ArrayList<CommentItem>()
        fun walk(items: List<CommentItem>) {
            for (item in items) {
                result.add(item)
                walk(item.children)
            }
        }
        walk(repository.getComments())
        return result
    }

    private fun setLoading(value: Boolean) {
        loading = value
        onLoadingChanged?.invoke(value)
    }

    /**
     * Runs the work off the main thread; a failure gives null.
     */
    private fun <T> background(work: suspend () -> T?, done: (T?) -> Unit) {
        // Any exception from work is caught and turned into null, so done still runs and sees a
        // failure as a missing result.
        scope.launch {
            val result = try {
                withContext(worker) { work() }
            } catch (e: Exception) {
                Log.log(TAG, "request failed: $e")
                null
            }
            done(result)
        }
    }

    /**
     * Loads the first page, or with [parentId] the thread of that comment.
     */
    fun refresh() {
        // Read before the work starts, so the thread requested and the row selected afterwards are
        // the same one.
        val hex = parentId
        state.value = LoadState.PROGRESS
        setLoading(true)
        background({
            // The signed-in commenter is refreshed before the comments are requested.
            if (repository.isSignedIn()) repository.refreshSelf()
            if (hex != null) repository.requestCommentTree(landscapeId, hex) else repository.requestComments(landscapeId)
        }) { list ->
            setLoading(false)
            // Set before the null check, so a failed load still updates the logout button's
            // visibility.
            isLogoutVisible.value = repository.isSignedIn()
            if (list == null) {
                state.value = LoadState.ERROR
                return@background
            }
            // Handed out as a copy, so later changes to the repository's list do not alter what
            // observers received.
            commentItems.value = ArrayList(list)
            state.value = LoadState.SUCCESS
            // With no parentId the search looks for a null commentHex; a row that is found is
            // handed to onPageSelected.
            val position = shownRows().indexOfFirst { it.commentHex == hex }
            if (position != -1) onPageSelected?.invoke(position)
        }
    }

    /**
     * The last root comment shown loads the next page while more are left.
     */
    fun onCommentShown(item: CommentItem) {
        val roots = repository.getComments()
        // Goes on only when no load runs, the item is the last root held, and fewer roots are held
        // than the total. With 20 of 45 roots held, showing root 20 loads the next page; at 45 of
        // 45 nothing happens.
        if (loading || item.commentHex != roots.lastOrNull()?.commentHex || roots.size >= repository.getTotalCount()) return
        setLoading(true)
        background({ repository.requestNextPage(landscapeId) }) { list ->
            setLoading(false)
            // A failed page leaves the list as it was; only the loading flag is reset.
            if (list != null) onCommentsLoaded?.invoke(list)
        }
    }

    /**
     * Loads the replies under the item.
     */
    fun loadMore(item: CommentItem, callback: (Resource) -> Unit) {
        // The callback gets SUCCESS or ERROR, never an in-progress status.
        background({ repository.requestSubTree(landscapeId, item) }) { list ->
            callback(Resource(if (list == null) Resource.ERROR else Resource.SUCCESS))
        }
    }

    fun selectComment(position: Int) {
        val item = shownRows().getOrNull(position) ?: return
        // Remembered for deleteComment, which acts on the row at this position.
        selectedPosition = position
        onCommentSelected?.invoke(item)
    }

    fun selectPosition(position: Int) {
        // Stored without the row check that selectComment makes; a position with no row makes
        // deleteComment do nothing.
        selectedPosition = position
        onPositionChanged?.invoke()
    }

    fun deleteComment() {
        // Position and item are read now, so the callback reports the row that was selected when
        // the delete began, even if the selection changes meanwhile.
        val position = selectedPosition
        val item = shownRows().getOrNull(position) ?: return
        // success is null when the request threw, so that case also shows the error.
        background({ repository.deleteComment(item.commentHex) }) { success ->
            if (success == true) {
                onCommentDeleted?.invoke(position, item)
            } else {
                onShowMessage?.invoke("Error")
            }
        }
    }

    /**
     * Reports the comment at the position to the abuse address.
     */
    fun shareComment(position: Int) {
        val item = shownRows().getOrNull(position) ?: return
        // The subject is the translated word plus the comment's id. The body adds the author, the
        // text and the landscape path: "Ann: Nice\n/l/abc".
        val subject = Translator.translate("Report") + ": " + item.commentHex
        onShareRequested?.invoke(subject, "${item.author}: ${item.text}\n/l/$landscapeId")
    }

    fun submitComment(text: String) {
        // Posting needs a signed-in commenter; without one the UI is asked to sign in and nothing
        // is sent.
        if (!repository.isSignedIn()) {
            onSignInRequired?.invoke()
            return
        }
        // Progress is reported both to onSubmitStateChanged and through sending; the callback
        // resets both.
        onSubmitStateChanged?.invoke(LoadState.PROGRESS)
        sending.value = true
        background({ repository.postComment(landscapeId, text) }) { item ->
            sending.value = false
            if (item == null) {
                // a refused post drops the token: the comments are left as a sign-out leaves them
                if (!repository.isSignedIn()) signOut()
                onSubmitStateChanged?.invoke(LoadState.ERROR)
                onShowMessage?.invoke("Error")
                return@background
            }
            onSubmitStateChanged?.invoke(LoadState.SUCCESS)
            // Position -1 marks a new root comment rather than a reply.
            onCommentAdded?.invoke(-1, item)
        }
    }

    fun replyToComment(text: String, target: CommentItem) {
        if (!repository.isSignedIn()) {
            onSignInRequired?.invoke()
            return
        }
        // Looked up before the post, among the rows shown now; it is -1 if the target is no longer
        // shown.
        val parentPosition = shownRows().indexOfFirst { it.commentHex == target.commentHex }
        // Replies report through onStateChanged, not onSubmitStateChanged, and they leave sending
        // unchanged.
        onStateChanged?.invoke(LoadState.PROGRESS)
        background({ repository.postComment(landscapeId, text, target.commentHex) }) { item ->
            if (item == null) {
                if (!repository.isSignedIn()) signOut()
                onStateChanged?.invoke(LoadState.ERROR)
                return@background
            }
            onStateChanged?.invoke(LoadState.SUCCESS)
            // Gives the parent row's position so the UI can place the reply under it.
            onCommentAdded?.invoke(parentPosition, item)
        }
    }

    fun onSignInSuccess(user: Commenter) {
        Log.log(TAG, "signed in: ${user.name}")
        isLogoutVisible.value = true
    }

    /**
     * After a sign-in, loads the rights of the signed-in commenter into the comments shown.
     */
    fun refreshUpdatedItems() {
        // The rows shown before the reload; these item objects are the ones that receive the new
        // permissions.
        val shown = rows()
        // A copy of the current roots, put back after requestComments has replaced them.
        val roots = ArrayList(repository.getComments())
        background({
            repository.refreshSelf()
            // Here rows() reads the freshly loaded tree; the value is null if the request failed.
            val fresh = repository.requestComments(landscapeId)?.let { rows() }
            // the list keeps showing the same items, which take the new rights
            repository.getComments().apply {
                clear()
                addAll(roots)
            }
            fresh
        }) { fresh ->
            val permissions = fresh?.associate { it.commentHex to it.permissions } ?: return@background
            shown.forEachIndexed { position, item ->
                item.permissions = permissions[item.commentHex] ?: return@forEachIndexed
                onItemUpdated?.invoke(position)
            }
        }
    }

    fun signOut() {
        repository.signOut()
        isLogoutVisible.value = false
        onDataReady?.invoke()
        // Every flattened row is reported as changed, so each row is redrawn after the sign-out.
        rows().indices.forEach { onItemUpdated?.invoke(it) }
    }

    override fun onCleared() {
        // Stops callbacks from reaching the UI after the owner is gone, and shuts down the worker
        // thread.
        scope.cancel()
        worker.close()
    }

    /**
     * The end of a load: [status] is [SUCCESS] or [ERROR] (1 would mean that it goes on).
     */
    class Resource(val status: Int) {
        companion object {
            const val SUCCESS = 0
            const val ERROR = 2
        }
    }

    private companion object {
        const val TAG = "CommentsViewModel"
    }
}
