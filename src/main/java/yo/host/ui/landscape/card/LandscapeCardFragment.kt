/*
 * Shows one landscape card, read from the "item" argument that Args.buildArgs puts in the bundle.
 * The card hosts three child fragments: server info, the comment list and the comment input.
 * onViewCreated adds them with commitNow, so they exist before they are bound to views of this
 * layout. Select returns the card to the caller as the "item" extra with RESULT_OK and finishes
 * the activity. Share builds a link in a coroutine and offers it through the system chooser, and
 * the menu offers sign-out from the comments.
 */
package yo.host.ui.landscape.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comments.model.CommentsViewModel
import app.comments.ui.CommentInputFragment
import app.comments.ui.CommentListFragment
import app.core.coroutines.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import yo.app.R
import yo.host.ui.landscape.model.LandscapeCardItem
import yo.lib.gl.stage.landscape.LandscapeInfoCollection

/**
 * The card of one landscape: its likes and downloads, sharing, choosing it, and its comments.
 * Choosing returns the card to the organizer.
 */
class LandscapeCardFragment : Fragment() {

    /**
     * Both LandscapeCardActivity and this fragment use this bundle as arguments. It holds the
     * card, parcelled under "item", next to the location name and the geo flag.
     */
    object Args {
        @JvmStatic
        fun buildArgs(locationName: String, isGeoLocation: Boolean, item: LandscapeCardItem) = Bundle().apply {
            putString("locationName", locationName)
            putBoolean("isGeoLocation", isGeoLocation)
            putParcelable("item", item)
        }
    }

    /**
     * The arguments are read again on every access; checkNotNull throws when either the arguments
     * or their "item" entry is missing.
     */
    private val item: LandscapeCardItem
        get() = checkNotNull(arguments?.getParcelable("item"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.landscape_card_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the card once into a local, so the listeners below capture that value rather than
        // reading the arguments on each click.
        val item = item
        view.findViewById<TextView>(R.id.name).text = item.name

        val serverInfo = ServerInfoFragment.create(item)
        val comments = CommentListFragment.newInstance(item.landscapeId, null)
        val replyBox = CommentInputFragment()
        // The children are added by tag with no container, and this fragment hands them its own
        // views below. commitNow runs the transaction at once, so bindView, attachViewModel and
        // setupViews find the children attached.
        childFragmentManager.beginTransaction()
            .add(serverInfo, "serverInfo")
            .add(comments, "comments")
            .add(replyBox, "replyBox")
            .commitNow()
        // Server info draws into this layout's server_info view.
        serverInfo.bindView(view.findViewById(R.id.server_info))

        val list = view.findViewById<RecyclerView>(R.id.comments)
        // The comments list starts with an empty ConcatAdapter, which is handed to the comment
        // list fragment together with the header view.
        val adapter = ConcatAdapter()
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        comments.attachViewModel(view.findViewById(R.id.comments_header), adapter)
        replyBox.setupViews(view.findViewById(R.id.reply_box))

        view.findViewById<View>(R.id.share).setOnClickListener { share() }
        val menu = view.findViewById<View>(R.id.menu)
        menu.setOnClickListener { showMenu(it) }
        // the menu holds only "Sign out": its button shows while signed in
        ViewModelProviders.of(requireActivity()).get(CommentsViewModel::class.java).isLogoutVisible
            .observe(viewLifecycleOwner) { menu.visibility = if (it == true) View.VISIBLE else View.GONE }
        // The result travels back to the organizer, whose onActivityResult forwards it to its view
        // model.
        view.findViewById<View>(R.id.select).setOnClickListener {
            val activity = requireActivity()
            // The card goes back parcelled, and writeToParcel leaves out landscapeInfo, so the
            // receiver's card has no landscape info until it is looked up again.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("item", item))
            activity.finish()
        }
    }

    /**
     * The card's menu: signing out of the comments (its button shows only while signed in).
     */
    private fun showMenu(anchor: View) {
        // Scoped to the activity, so this is the same view model whose isLogoutVisible drives the
        // menu button in onViewCreated.
        val comments = ViewModelProviders.of(requireActivity()).get(CommentsViewModel::class.java)
        val popup = PopupMenu(requireContext(), anchor)
        popup.inflate(R.menu.landscape_card_menu)
        // Every item of the menu signs out, whichever was clicked; returning true marks the click
        // as handled.
        popup.setOnMenuItemClickListener {
            comments.signOut()
            true
        }
        popup.show()
    }

    private fun share() {
        // Throws when the collection holds no info for this landscape id.
        val info = checkNotNull(LandscapeInfoCollection.get(item.landscapeId))
        // Runs on the main dispatcher, so the chooser can be started directly from the coroutine.
        GlobalScope.launch(AppScope + Dispatchers.Main) {
            val task = dynamicLinkCoroutine(info)
            // isAdded is checked after the wait because the fragment may have been removed
            // meanwhile; a failed task shows nothing.
            if (task.isSuccessful && isAdded) {
                // The shared text is the task result's string form.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, task.result.toString())
                startActivity(Intent.createChooser(send, null))
            }
        }
    }
}
