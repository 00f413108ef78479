/*
 * Keeps an in-memory cache of root comment items for a landscape, each carrying its reply tree,
 * and loads it through the web client. Posts and deletes also edit that cache, so the list stays
 * in step with the server without a full reload. Sign-in state is the commenter token saved in
 * shared preferences. Posting, deleting and refreshSelf read that token and throw when it is
 * absent. postComment also needs currentCommenter, which only refreshSelf or signInWithGoogle set.
 * requestComments or requestCommentTree replace the cache and set loaded, which pageSize depends
 * on; requestNextPage then appends to it.
 */
package app.comments.model

import android.content.Context
import android.content.SharedPreferences
import app.comments.commento.web.CommentoWebClient
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import common.core.Log
import yo.comments.api.commento.model.CommentListResponse
import yo.comments.api.commento.model.Commenter
import yo.host.Host

public class CommentsRepository() {
   private val context: Context = Host.geti().context
   private val api by lazy { CommentoWebClient() }
   /**
    * Holds root-level items only; replies live in each item's children. It is replaced by the
    * request methods, appended to by requestNextPage and edited in place by postComment and
    * deleteComment.
    */
   private var cachedComments: MutableList<CommentItem> = ArrayList()
   private var currentCommenter: Commenter? = null
   /**
    * The server's root comment count from the last response, adjusted by one locally only when a
    * root comment is posted or deleted.
    */
   private var totalCount = 0
   /**
    * Stays false until the first successful load; pageSize reads it to tell "not loaded yet" apart
    * from "loaded but empty".
    */
   private var loaded = false

   val prefs: SharedPreferences
      get() {
         // The preferences are looked up on every access; all reads and writes go to this one
         // file.
         return context.getSharedPreferences("comments_repo_prefs", Context.MODE_PRIVATE)
      }

   val commenterToken: String
      get() {
         // Throws IllegalStateException when no token is saved; isSignedIn is the non-throwing
         // check.
         return prefs.getString("commenterToken", null) ?: throw IllegalStateException("Null token")
      }

   private fun convertResponse(data: CommentListResponse): List<CommentItem> {
      // Builds the root list with the tree builder, passing the current commenter, and logs the
      // item counts and the elapsed time.
      val builder = CommentTreeBuilder()
      builder.commenter = currentCommenter
      Log.print("CommentsRepository", "convertCommentListResponse: ${data.getComments().size} comments")
      val ms = rs.lib.mp.time.TimeUtil.currentTimeMillis()
      val result = builder.buildTree(data.getComments(), data.getCommenters(), null)
      Log.print("CommentsRepository", "convertCommentListResponse: ${result.size} root items")
      Log.print("CommentsRepository", "convertCommentListResponse: finished after ${(rs.lib.mp.time.TimeUtil.currentTimeMillis() - ms)/1000f} ms")
      return result
   }

   fun getCurrentCommenter() = currentCommenter

   fun getTotalCount() = totalCount

   fun getComments() = cachedComments

   // Page size is 50, capped by the known total once a first page was loaded
   val pageSize: Int
      get() {
         // Worked values: 50 before any load; 0 when loaded with totalCount 0; 12 when totalCount
         // is 12; 50 when totalCount is 200.
         if (totalCount == 0 && loaded) return 0
         if (!loaded) return 50
         return 50.coerceAtMost(totalCount)
      }

   /**
    * Searches depth-first and stops at the first match. It replaces parent.children with a copy
    * that lacks the match, rather than removing from the list being iterated.
    */
   private fun removeFromTree(parent: CommentItem, hex: String): Boolean {
      for (c in parent.children) {
         if (hex == c.commentHex) {
            val newChildren = ArrayList(parent.children)
            newChildren.remove(c)
            parent.children = newChildren
            return true
         }
         if (c.children.isEmpty()) continue
         if (removeFromTree(c, hex)) return true
      }
      return false
   }

   /**
    * Depth-first search below parent that returns the first item whose hex matches, or null.
    */
   private fun findInTree(parent: CommentItem, hex: String): CommentItem? {
      for (c in parent.children) {
         if (hex == c.commentHex) {
            return c
         }

         if (c.children.isEmpty()) continue
         val r = findInTree(c, hex)
         if (r != null) return r
      }
      return null
   }

   /**
    * Checks each root item, then that root's subtree, so both root comments and nested replies are
    * found.
    */
   private fun findComment(hex: String): CommentItem? {
      for (c in cachedComments) {
         if (hex == c.commentHex) {
            return c
         }
         val r = findInTree(c, hex)
         if (r != null) return r
      }
      return null
   }

   /**
    * Coroutine context element that prints the stack trace of any exception it is handed.
    */
   class ExceptionHandler(key: CoroutineContext.Key<*>): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
      override fun handleException(context: CoroutineContext, exception: Throwable) {
         exception.printStackTrace()
      }
   }

   suspend fun deleteComment(hex: String): Boolean {
      Log.log("CommentsRepository", "deleteComment: ${hex}")
      // The network call runs on the IO dispatcher; the cache edits below then run on the caller's
      // context.
      val data = withContext(ExceptionHandler(CoroutineExceptionHandler) + Dispatchers.IO) {
         api.deleteComment(commenterToken, hex)
      }
      var success = false
      // A null response leaves success false and the cache unchanged.
      if (data != null) {
         success = data.getSuccess()
         if (success) {
            for (c in cachedComments) {
               if (hex == c.commentHex) {
                  // The break right after remove matters, because continuing to iterate the
                  // ArrayList after a removal would throw ConcurrentModificationException.
                  cachedComments.remove(c)
                  totalCount--
                  break
               }
               // A match inside a root's subtree is removed there without changing totalCount,
               // which counts root comments only.
               if (removeFromTree(c, hex)) {
                  break
               }
            }

         } else if (rs.lib.mp.ErrorReporting.isEnabled && !rs.lib.mp.ErrorReporting.isSilenced) {
            rs.lib.mp.CrashReporter.setKey("message", data.getMessage())
            rs.lib.mp.CrashReporter.setKey("hex", hex)
            rs.lib.mp.CrashReporter.report(RuntimeException("Error deleting comment"))
         }

      }
      return success
   }

   fun postComment(landscapeId: String, text: String, replyToHex: String? = null): CommentItem? {
      Log.log("CommentsRepository", "postComment: ${landscapeId}")
      // Without replyToHex the server parent is "root". The page path sent to the API is "/l/"
      // followed by the landscape id.
      val parent = replyToHex ?: "root"
      val data = api.newComment(commenterToken, "/l/${landscapeId}", text, parent) ?: return null
      if (!data.getSuccess()) {
         Log.log("CommentsRepository", "postComment: removing saved token")
         // An unsuccessful response deletes the saved token synchronously, so isSignedIn returns
         // false afterwards.
         prefs.edit().remove("commenterToken").commit()
         return null
      }
      // Throws IllegalStateException if no commenter has been set through refreshSelf or
      // signInWithGoogle.
      val commenter = checkNotNull(currentCommenter)
      val builder = CommentTreeBuilder()
      builder.commenter = commenter
      val item = builder.buildNewComment(commenter, data)
      Log.log("CommentsRepository", "postComment: added comment ${data.getCommentHex()}")

      if (replyToHex != null) {
         // The parent must already be in the cache, or this throws. A reply to a level-1 item gets
         // level 2, and the total stays unchanged.
         val parentItem = checkNotNull(findComment(replyToHex))
         item.level = parentItem.level + 1
         item.parentHex = replyToHex
         parentItem.addChild(item)
         return item
      }
      totalCount++
      cachedComments.add(0, item)
      return item
   }

   fun requestCommentTree(landscapeId: String, commentHex: String): List<CommentItem>? {
      Log.log("CommentsRepository", "requestCommentTreeForHex: landscape=${landscapeId}, hex=${commentHex}")

      // Makes two calls: the first finds the root ancestor of commentHex, the second loads that
      // root's whole subtree. If either call fails the method returns null and the cache is kept.
      val contextResponse = api.requestContext(commentHex) ?: return null
      val response = api.getSubTreeComments("anonymous", "/l/${landscapeId}", contextResponse.getRootParentHex()) ?: return null
      totalCount = response.getTotalCount()
      val newList = convertResponse(response)
      cachedComments = ArrayList(newList)
      loaded = true
      return cachedComments
   }

   fun refreshSelf(): Commenter? {
      val data = api.getSelf(commenterToken)
      if (data != null) {
         // A null response keeps the previously known commenter.
         currentCommenter = data.getCommenter()
      }
      return currentCommenter
   }

   fun requestComments(landscapeId: String): List<CommentItem>? {
      Log.log("CommentsRepository", "requestComments: landscape=${landscapeId}, pageSize=${pageSize}")
      // Always requests page 1, so before any load it asks for 50 items. The result replaces the
      // whole cache.
      val response = api.getRootComments("anonymous", "/l/${landscapeId}", 1, pageSize) ?: return null
      totalCount = response.getTotalCount()
      val newList = convertResponse(response)
      cachedComments = ArrayList(newList)
      loaded = true
      return cachedComments
   }

   fun requestNextPage(landscapeId: String): List<CommentItem>? {
      // Derives the 1-based page from the cached root count: 50 cached with pageSize 50 gives page
      // 2; 100 cached gives page 3.
      val page = cachedComments.size / pageSize + 1
      Log.log("CommentsRepository", "requestCommentsWithPaging: landscape=${landscapeId}, page=${page}, size=${pageSize}")
      val response = api.getRootComments("anonymous", "/l/${landscapeId}", page, pageSize) ?: return null
      totalCount = response.getTotalCount()
      val newList = convertResponse(response)
      // Throws IllegalStateException if the new page ends with an item equal to the cached last
      // item. Indexing needs both lists to be non-empty.
      check(cachedComments[cachedComments.size - 1] != newList[newList.size - 1])
      cachedComments.addAll(newList)
      Log.log("CommentsRepository", "requestCommentsWithPaging: total cached items count=${cachedComments.size} of ${totalCount}")
      // Returns only the new page, whereas requestComments returns the whole cache.
      return newList
   }

   fun requestSubTree(landscapeId: String, parentItem: CommentItem): List<CommentItem>? {
      Log.log("CommentsRepository", "requestSubTree: landscape=${landscapeId}, parent=${parentItem.commentHex}")
      val response = api.getSubTreeComments("anonymous", "/l/${landscapeId}", parentItem.commentHex) ?: return null
      val builder = CommentTreeBuilder()
      builder.commenter = currentCommenter
      // The builder must return exactly one item, the rebuilt parent. Its children then replace
      // those of the cached parentItem, so the cache shows the loaded replies.
      val newItems = builder.buildReplies(parentItem, response.getComments(), response.getCommenters())
      check(newItems.size == 1)
      val newParent = newItems.first()
      parentItem.children = newParent.children
      return newItems
   }

   fun signInWithGoogle(accessToken: String): Commenter? {
      Log.log("CommentsRepository", "signInWithGoogleToken")
      // Uses a separate client instance rather than the lazy api field.
      val api = CommentoWebClient()
      val tokenData = api.requestNewToken() ?: return null
      // A failure at any step (token request, OAuth callback check with the access token, or self
      // lookup) returns null and saves nothing.
      if (!tokenData.getSuccess()) return null
      val token = tokenData.getCommenterToken() ?: return null
      if (!api.checkOAuthCallback(token, accessToken)) return null
      val selfData = api.getSelf(token)
      if (selfData == null || selfData.getCommenter() == null) return null
      // The token and its save time are written with apply, which writes asynchronously.
      // currentCommenter is set only after every step has succeeded.
      prefs.edit()
         .putString("commenterToken", token)
         .putLong("commenterTokenGmt", rs.lib.mp.time.TimeUtil.currentTimeMillis())
         .apply()
      currentCommenter = selfData.getCommenter()
      return currentCommenter
   }

   fun signOut() {
      Log.log("CommentsRepository", "signOut")
      // Clears every key in the preferences file synchronously, including the token and its
      // timestamp.
      prefs.edit().clear().commit()
      // Recursively turns off edit permission on every cached item and each of its descendants.
      fun clearRights(items: List<CommentItem>) {
         for (c in items) {
            c.getPermissions().setCanEdit(false)
            clearRights(c.children)
         }
      }
      clearRights(cachedComments)
   }

   fun isSignedIn(): Boolean {
      return prefs.getString("commenterToken", null) != null
   }
}
