/*
 * Turns a flat list of server comments into a tree of CommentItem nodes. It looks up each author
 * in a commenter map and takes the text from markdown, or else from compact-rendered HTML. When a
 * current commenter is set, it also gives edit or reply rights against that commenter. Children
 * are linked through a map from parent id to a shared child list, so parents and children may come
 * in either order, and a final recursive pass renumbers every level from the top. buildReplies
 * does the same for the subtree under one item, and buildNewComment makes a lone item for a
 * comment the user just posted.
 */
package app.comments.model;

import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import common.core.Log;

import androidx.core.text.HtmlCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import rs.lib.mp.time.TimeUtil;

import yo.comments.api.commento.model.Comment;
import yo.comments.api.commento.model.Commenter;
import yo.comments.api.commento.model.NewCommentResponse;

public final class CommentTreeBuilder {
	/**
	 * While null, items keep the default permissions of reply allowed and edit not.
	 */
	private Commenter commenter;
	/**
	 * Left at Integer.MAX_VALUE, every level check in buildTree passes and nothing is logged as
	 * filtered out.
	 */
	private int maxLevel = Integer.MAX_VALUE;
	
	public final Commenter getCommenter() {
		return this.commenter;
	}
	
	public final void setCommenter(Commenter commenter) {
		this.commenter = commenter;
	}
	
	/**
	 * Bit 4 of mask means rootCommentHex was omitted, so it becomes null and only comments marked
	 * root end up at the top; e.g. mask 4 ignores whatever hex was passed.
	 */
	public static List buildTree$default(CommentTreeBuilder builder, List list, Map commenterMap, String rootCommentHex, int mask, Object marker) {
		if ((mask & 4) != 0) {
			rootCommentHex = null;
		}
		
		return builder.buildTree(list, commenterMap, rootCommentHex);
	}
	
	/**
	 * Builds comment tree from a flat comment list.
	 * @param list flat comment list
	 * @param commenterMap commenter hex to information map
	 * @param rootCommentHex if passed then the specified comment is treated as a top-level entry
	 * @return top-level items of the tree
	 */
	public final List<CommentItem> buildTree(List<Comment> list, Map<String, Commenter> commenterMap, String rootCommentHex) {
		try {
			Intrinsics.checkNotNullParameter(list, "list");
			Intrinsics.checkNotNullParameter(commenterMap, "commenterMap");
			// rootItems collects the top-level result, itemsByHex the items seen so far by id, and
			// parentMap each parent id's child list, which is the same list object handed to the
			// parent.
			ArrayList rootItems = new ArrayList();
			HashMap itemsByHex = new HashMap();
			HashMap parentMap = new HashMap();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				Comment comment = (Comment)iterator.next();
				CommentItem commentItem = new CommentItem();
				// A comment whose author id is missing from the map, or whose commenter has no
				// name, aborts the whole build with IllegalStateException.
				Commenter commenter = commenterMap.get(comment.getCommenterHex());
				if (commenter == null) {
					throw new IllegalStateException("Commenter NOT found".toString());
				}
				
				String author = commenter.getName();
				if (author == null) {
					throw new IllegalStateException("Commenter NOT found".toString());
				}
				commentItem.setAuthor(author);
				commentItem.setText(comment.getMarkdown());
				commentItem.setCommentHex(comment.getCommentHex());
				commentItem.setRepliesCount(comment.getRepliesCount());
				// Permissions are known only once the current commenter is set.
				Commenter currentCommenter = this.commenter;
				if (currentCommenter != null) {
					// Own comments get edit and no reply, everyone else's get reply and no edit,
					// so the two flags are opposite here.
					boolean canEdit = Intrinsics.areEqual(currentCommenter.getCommenterHex(), comment.getCommenterHex());
					boolean canReply = !Intrinsics.areEqual(currentCommenter.getCommenterHex(), comment.getCommenterHex());
					commentItem.setPermissions(new CommentPermissions(canEdit, canReply));
				}
				// Markdown wins; HTML is rendered and trimmed only when markdown is empty, so an
				// item with neither keeps empty text.
				if (commentItem.getText().length() == 0 && comment.getHtml().length() > 0) {
					// 63 is HtmlCompat.FROM_HTML_MODE_COMPACT
					Spanned spanned = HtmlCompat.fromHtml(comment.getHtml(), 63);
					Intrinsics.checkNotNullExpressionValue(spanned, "HtmlCompat.fromHtml(comm…t.FROM_HTML_MODE_COMPACT)");
					commentItem.setText(StringsKt.trim(spanned));
				}
				String commentHex = comment.getCommentHex();
				itemsByHex.put(commentHex, commentItem);
				// Treated as a child unless the server marks it root or it is the comment asked
				// for as top-level; e.g. with rootCommentHex equal to a reply's id, that reply
				// becomes a top item.
				if (!comment.isRoot() && (rootCommentHex == null || !Intrinsics.areEqual(comment.getCommentHex(), rootCommentHex))) {
					commentItem.setParentHex(comment.getParentHex());
					String parentHex = comment.getParentHex();
					ArrayList childList = (ArrayList)parentMap.get(parentHex);
					if (childList == null) {
						childList = new ArrayList();
					}
					// If the parent came earlier, its depth gives this one's and the parent is
					// pointed at the shared list; if it comes later, it picks the list up from
					// parentMap. A comment whose parent never appears stays only in parentMap and
					// is left out of the result.
					CommentItem parentItem = (CommentItem)itemsByHex.get(parentHex);
					if (parentItem != null) {
						// A child listed before its parent gets its level from the pass over the
						// finished tree.
						commentItem.setLevel(parentItem.getLevel() + 1);
						if (commentItem.getLevel() <= maxLevel) {
							parentItem.setChildren(childList);
						}
					}
					if (commentItem.getLevel() <= maxLevel) {
						childList.add(commentItem);
						parentMap.put(parentHex, childList);
						// Children listed before this comment are already waiting under its id.
						ArrayList itemChildren = (ArrayList)parentMap.get(commentItem.getCommentHex());
						if (itemChildren != null) {
							commentItem.setChildren(itemChildren);
						}
					}
					else {
						Log.Companion.log("CommentTreeBuilder", "build: filtering out " + commentItem);
					}
				}
				else {
					// Text that does not fit the pattern makes parse throw ParseException, which
					// leaves the method through sneakyThrow.
					boolean hasDate = comment.getCreationDate().length() > 0;
					if (hasDate) {
						Date date = sdf.parse(comment.getCreationDate());
						if (date == null) {
							date = new Date(TimeUtil.currentTimeMillis());
						}
						commentItem.setCreationTime(date.getTime());
					}
					ArrayList firstLevelChildren = (ArrayList)parentMap.get(commentHex);
					if (firstLevelChildren != null) {
						commentItem.setChildren(firstLevelChildren);
					}
					rootItems.add(commentItem);
				}
			}
			// Renumbers from 1 down the tree; e.g. a child listed before its root first keeps
			// level 1 and ends at 2.
			setLevels(rootItems, 1);
			return rootItems;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	/**
	 * Makes an unlinked item at level 1 with no parent id, text rendered from the response HTML or
	 * left empty, and edit but not reply rights, which also means delete allowed and report not.
	 */
	public final CommentItem buildNewComment(Commenter commenter, NewCommentResponse response) {
		Intrinsics.checkNotNullParameter(commenter, "commenter");
		Intrinsics.checkNotNullParameter(response, "response");
		CommentItem item = new CommentItem();
		item.setAuthor(commenter.getName());
		item.setCommentHex(response.getCommentHex());
		item.setText("");
		if (response.getHtml().length() > 0) {
			// 63 is HtmlCompat.FROM_HTML_MODE_COMPACT
			Spanned spanned = HtmlCompat.fromHtml(response.getHtml(), 63);
			Intrinsics.checkNotNullExpressionValue(spanned, "HtmlCompat.fromHtml(resp…t.FROM_HTML_MODE_COMPACT)");
			item.setText(StringsKt.trim(spanned));
		}
		item.setPermissions(new CommentPermissions(true, false));
		item.setCreationTime(TimeUtil.currentTimeMillis());
		return item;
	}
	
	/**
	 * Expects the list to include parent's own comment: that comment becomes the top item with
	 * parent's level and parent id, and the rest link up as in buildTree but with no depth limit.
	 * If the list lacks parent's id, the result is empty.
	 */
	public final List<CommentItem> buildReplies(CommentItem parent, List<Comment> list, Map<String, Commenter> commenterMap) {
		try {
			Intrinsics.checkNotNullParameter(parent, "parent");
			Intrinsics.checkNotNullParameter(list, "list");
			Intrinsics.checkNotNullParameter(commenterMap, "commenterMap");
			ArrayList rootItems = new ArrayList();
			HashMap itemsByHex = new HashMap();
			HashMap parentMap = new HashMap();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				Comment comment = (Comment)iterator.next();
				CommentItem commentItem = new CommentItem();
				Commenter commenter = commenterMap.get(comment.getCommenterHex());
				if (commenter == null) {
					throw new IllegalStateException("Commenter NOT found".toString());
				}
				String author = commenter.getName();
				if (author == null) {
					throw new IllegalStateException("Commenter NOT found".toString());
				}
				commentItem.setAuthor(author);
				commentItem.setText(comment.getMarkdown());
				commentItem.setCommentHex(comment.getCommentHex());
				commentItem.setRepliesCount(comment.getRepliesCount());
				// Permissions are known only once the current commenter is set.
				Commenter currentCommenter = this.commenter;
				if (currentCommenter != null) {
					boolean canEdit = Intrinsics.areEqual(currentCommenter.getCommenterHex(), comment.getCommenterHex());
					boolean canReply = !Intrinsics.areEqual(currentCommenter.getCommenterHex(), comment.getCommenterHex());
					commentItem.setPermissions(new CommentPermissions(canEdit, canReply));
				}
				if (commentItem.getText().length() == 0 && comment.getHtml().length() > 0) {
					// 63 is HtmlCompat.FROM_HTML_MODE_COMPACT
					Spanned spanned = HtmlCompat.fromHtml(comment.getHtml(), 63);
					Intrinsics.checkNotNullExpressionValue(spanned, "HtmlCompat.fromHtml(comm…t.FROM_HTML_MODE_COMPACT)");
					commentItem.setText(StringsKt.trim(spanned));
				}
				String commentHex = comment.getCommentHex();
				itemsByHex.put(commentHex, commentItem);
				if (Intrinsics.areEqual(comment.getCommentHex(), parent.getCommentHex())) {
					commentItem.setLevel(parent.getLevel());
					commentItem.setParentHex(parent.getParentHex());
					if (comment.getCreationDate().length() > 0) {
						Date date = sdf.parse(comment.getCreationDate());
						Intrinsics.checkNotNullExpressionValue(date, "date");
						commentItem.setCreationTime(date.getTime());
					}
					ArrayList itemChildren = (ArrayList)parentMap.get(commentHex);
					if (itemChildren != null) {
						commentItem.setChildren(itemChildren);
					}
					rootItems.add(commentItem);
				}
				else {
					commentItem.setParentHex(comment.getParentHex());
					String parentHex = comment.getParentHex();
					ArrayList childList = (ArrayList)parentMap.get(parentHex);
					if (childList == null) {
						childList = new ArrayList();
					}
					CommentItem parentItem = (CommentItem)itemsByHex.get(parentHex);
					if (parentItem != null) {
						commentItem.setLevel(parentItem.getLevel() + 1);
						parentItem.setChildren(childList);
					}
					childList.add(commentItem);
					parentMap.put(parentHex, childList);
					ArrayList itemChildren = (ArrayList)parentMap.get(commentItem.getCommentHex());
					if (itemChildren != null) {
						commentItem.setChildren(itemChildren);
					}
				}
			}
			// Renumbers from parent's level; e.g. a parent at 2 puts its replies at 3 and theirs
			// at 4.
			setLevels(rootItems, parent.getLevel());
			return rootItems;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	// Levels the items and, below them, their children, so a child listed before its parent has its depth too.
	private static void setLevels(List<CommentItem> items, int level) {
		for (CommentItem item : items) {
			item.setLevel(level);
			setLevels(item.getChildren(), level + 1);
		}
	}
	
	// Rethrows checked exceptions (date parsing) without declaring them.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast to T is erased, so the throwable passes out unchanged; the RuntimeException
		// return type only lets callers write throw.
		throw (T) throwable;
	}
}
