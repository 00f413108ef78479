/*
 * Shows a landscape's like and download counts from the server and lets the user like or unlike
 * it. bindView stores the root view, shows the downloads section only for remote items and starts
 * loadServerInfo. That coroutine shows loading placeholders, fetches on the IO dispatcher, stores
 * the result in the LandscapeInfo shared through LandscapeInfoCollection, and redraws both
 * sections. Toggling the like button runs applyLikeChange, which sends like or dislike and copies
 * the returned like count into the same info. Each job runs at most once at a time, and
 * onDestroyView cancels both.
 */
package yo.host.ui.landscape.card

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.core.ui.android.view.setVisibleOrGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.core.Log
import app.core.coroutines.AppScope
import rs.lib.util.NumberUtil
import yo.app.R
import yo.host.ui.landscape.model.LandscapeCardItem
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.landscape.api.common.LandscapeWebClient
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo

/**
 * Controls a server info section: fetches server info and shows it.
 */
class ServerInfoFragment : Fragment() {

    companion object {
        /**
         * Creates instance.
         */
        fun create(item: LandscapeCardItem): ServerInfoFragment {
            val f = ServerInfoFragment()
            val data = Bundle()
            // getItem reads the item back under the same "item" key, so the two keys must match.
            data.putParcelable("item", item)
            f.setArguments(data)
            return f
        }
    }


    private val tag: String = "ServerInfoFragment"

    /**
     * Set only by bindView; every view getter reads through it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: ViewGroup

    /**
     * Non-null while a load runs; loadServerInfo checks that it is null, so starting a second load
     * meanwhile throws IllegalStateException.
     */
    private var loadJob: Job? = null

    /**
     * Non-null while a like request runs; a second applyLikeChange meanwhile fails its check.
     */
    private var likeJob: Job? = null

    private fun getDownloadsSection(): View = rootView.findViewById<View>(R.id.downloads)
    private fun getDownloadsLoadingView(): View = getDownloadsSection().findViewById<View>(R.id.downloads_count_loading)
    private fun getDownloadsCountView(): TextView = getDownloadsSection().findViewById<TextView>(R.id.downloads_count)

    private fun getLikesSection(): View = rootView.findViewById<View>(R.id.likes_section)
    private fun getLikeButton(): ToggleButton = rootView.findViewById<ToggleButton>(R.id.like_button)

    private fun getLikeCountStub(): View = getLikesSection().findViewById<View>(R.id.like_count_stub)
    private fun getLikeCountView(): TextView = getLikesSection().findViewById<TextView>(R.id.like_count)
    private fun getProgressView(): View = getLikesSection().findViewById<View>(R.id.progress)


    /**
     * Each call reads the item from arguments again and attaches the collection's LandscapeInfo,
     * so every caller sees the same info object for that id; missing arguments throw
     * IllegalStateException.
     */
    private fun getItem(): LandscapeCardItem {
        val item = arguments?.getParcelable<LandscapeCardItem>("item")
        checkNotNull(item)

        val landscapeId = item.landscapeId
        // reuse the collection's info for this id, or register a new one
        var info = LandscapeInfoCollection.get(landscapeId)
        if (info == null) {
            info = LandscapeInfo(landscapeId)
            LandscapeInfoCollection.put(info)
        }
        item.landscapeInfo = info
        return item
    }

    /**
     * Only the exact type "native" counts as local; any other value is treated as remote.
     */
    private fun isRemote(): Boolean {
        val item = getItem()
        return "native" != item.type
    }

    private fun loadServerInfo() {
        Log.debug(tag, "loadServerInfo: " + getItem())
        check(loadJob == null)
        // Runs on the main dispatcher so view updates happen on the UI thread; only the network
        // call below moves to IO.
        loadJob = GlobalScope.launch(AppScope + Dispatchers.Main) {
            setLikesLoading(true)
            setDownloadsLoading(true)
            setLikesClickable(false)

            val item = getItem()
            var serverLandscapeInfo: ServerLandscapeInfo? = null
            withContext(Dispatchers.IO) {
                serverLandscapeInfo = LandscapeWebClient().getLandscapeInfo(item.serverId)
            }

            // Loading states are cleared before the result check, so the UI leaves the loading
            // state whether the fetch returned data or null.
            setLikesLoading(false)
            setDownloadsLoading(false)
            setLikesClickable(true)

            // A null result skips storing; updateServerInfoSection still runs and shows earlier
            // stored counts or "?".
            if (serverLandscapeInfo != null) {
                checkNotNull(item.landscapeInfo)
                item.landscapeInfo!!.setServerLandscapeInfo(serverLandscapeInfo!!)
                item.landscapeInfo!!.invalidateAll()
            }
            updateServerInfoSection()

            // Cleared at the end so a later loadServerInfo passes its check.
            loadJob = null
        }
    }

    private fun setLikesClickable(clickable: Boolean) {
        getLikesSection().isClickable = clickable
        getLikeButton().setClickable(clickable)
    }

    private fun applyLikeChange(liked: Boolean) {
        Log.debug(tag, "onLikeChanged: liked=$liked")
        check(likeJob == null)
        likeJob = GlobalScope.launch(AppScope + Dispatchers.Main) {
            // While the request runs, the button is hidden behind a progress view and clicks are
            // blocked, so another toggle cannot reach the likeJob check.
            setVisibleOrGone(getProgressView(), true)
            setVisibleOrGone(getLikeButton(), false)
            setLikesClickable(false)

            val item = getItem()
            var reply: ServerLandscapeInfo? = null
            kotlinx.coroutines.withContext(Dispatchers.IO) {
                val client = LandscapeWebClient()
                reply = if (liked) client.like(item.serverId) else client.dislike(item.serverId)
            }

            // On a null reply the liked state and count stay unchanged, and updateLikesSection
            // below resets the button to isLiked(), undoing the user's toggle.
            if (reply != null) {
                val landscapeInfo: LandscapeInfo? = item.landscapeInfo
                checkNotNull(landscapeInfo)

                if (liked) {
                    landscapeInfo.like()
                } else {
                    landscapeInfo.disLike()
                }

                // When no server info exists yet, the new count goes into a fresh one attached to
                // landscapeInfo, so it is shown.
                var serverLandscapeInfo: ServerLandscapeInfo? = landscapeInfo.getServerLandscapeInfo()
                if (serverLandscapeInfo == null) {
                    serverLandscapeInfo = ServerLandscapeInfo()
                    landscapeInfo.setServerLandscapeInfo(serverLandscapeInfo)
                }
                // The shown count comes from the server reply rather than from adding or
                // subtracting one locally.
                serverLandscapeInfo.setLikesCount(reply!!.getLikesCount())

                landscapeInfo.invalidateAll()
            }

            setVisibleOrGone(getProgressView(), false)
            setVisibleOrGone(getLikeButton(), true)
            setLikesClickable(true)
            updateLikesSection()

            likeJob = null
        }
    }

    private fun setDownloadsLoading(loading: Boolean) {
        setVisibleOrGone(getDownloadsLoadingView(), loading)
        setVisibleOrGone(getDownloadsCountView(), !loading)
    }

    private fun setLikesLoading(loading: Boolean) {
        setVisibleOrGone(getLikeCountView(), !loading)
        setVisibleOrGone(getLikeCountStub(), loading)
    }

    /**
     * Called when server info load or a like change finishes.
     */
    private fun updateLikesSection() {
        val activity: FragmentActivity? = activity
        checkNotNull(activity)

        // Below API 23 the heart selector is set directly as the button background.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            getLikeButton().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_heart_selector))
        }
        val landscapeInfo: LandscapeInfo? = getItem().landscapeInfo
        checkNotNull(landscapeInfo)

        // prevents listener call on programmatical check
        getLikeButton().setOnCheckedChangeListener(null)

        getLikeButton().setChecked(landscapeInfo.isLiked())


        // Reattached only after setChecked, so only user toggles reach applyLikeChange.
        getLikeButton().setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked -> applyLikeChange(isChecked) })

        // Tapping anywhere in the likes section flips the button, which goes through the listener
        // above and starts applyLikeChange.
        getLikesSection().setOnClickListener(View.OnClickListener { getLikeButton().setChecked(!getLikeButton().isChecked()) })

        val serverLandscapeInfo: ServerLandscapeInfo? = landscapeInfo.getServerLandscapeInfo()
        // Without server info the count reads "?"; otherwise NumberUtil.formatCount formats the
        // stored number.
        val likeCount = if (serverLandscapeInfo != null) NumberUtil.formatCount(serverLandscapeInfo.getLikesCount()) else "?"

        getLikeCountView().setText(likeCount)

        Log.debug(tag, "updateLikesSection: liked=" + landscapeInfo.isLiked() + ", count=" + likeCount)
    }

    /**
     * Called when server info load finishes.
     */
    private fun updateServerInfoSection() {
        updateLikesSection()

        val landscapeInfo: LandscapeInfo? = getItem().landscapeInfo
        checkNotNull(landscapeInfo)

        val serverLandscapeInfo: ServerLandscapeInfo? = landscapeInfo.getServerLandscapeInfo()

        val downloadsSection = getDownloadsSection()
        // Downloads are shown only for remote items; a "native" item keeps the section gone.
        setVisibleOrGone(downloadsSection, isRemote())
        val downloadsCount = if (serverLandscapeInfo != null) NumberUtil.formatCount(serverLandscapeInfo.getDownloadsCount()) else "?"
        downloadsSection.findViewById<TextView>(R.id.downloads_count).setText(downloadsCount)
        Log.debug(tag, "updateServerInfoSection: downloads=$downloadsCount")
    }


    /**
     * Must run before any view getter is used; it also starts the load, so calling it again while
     * a load is pending fails the loadJob check.
     */
    fun bindView(view: View) {
        rootView = view as ViewGroup

        val downloadsSection = getDownloadsSection()
        setVisibleOrGone(downloadsSection, isRemote())

        loadServerInfo()
    }

    override fun onDestroyView() {
        // Cancelling stops pending jobs from touching views after they are destroyed; nulling the
        // fields lets a later bindView start a new load.
        likeJob?.cancel()
        likeJob = null

        loadJob?.cancel()
        loadJob = null

        super.onDestroyView()
    }
}
