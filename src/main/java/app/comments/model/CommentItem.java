/*
 * Holds one comment as a display node: text, author, its own and its parent's id, depth, reply
 * count, permissions and child nodes, which together form the tree a builder fills through the
 * setters. A new item starts at level 1 with empty text and id, no children, and permissions
 * allowing replies but not edits. The hash code combines id, author and text only.
 */
package app.comments.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class CommentItem {
	private CharSequence text = "";
	private String author = "Vasja Pupkin";
	/**
	 * Often the same list object the tree builder keeps filling after assigning it, so items it
	 * adds there later show up here too.
	 */
	private List<CommentItem> children;
	private String parentHex;
	private CommentPermissions permissions;
	private String commentHex;
	private int repliesCount;
	private int level;
	
	public final void addChild(CommentItem item) {
		Intrinsics.checkNotNullParameter(item, "item");
		List<CommentItem> currentChildren = this.children;
		// A list Kotlin treats as read-only, such as the empty default, is not added to in place;
		// the field is pointed at a new ArrayList instead.
		if (TypeIntrinsics.isMutableList(currentChildren)) {
			currentChildren.add(item);
		} else {
			ArrayList<CommentItem> newChildren = new ArrayList<>(this.children.size() + 1);
			newChildren.add(item);
			this.children = newChildren;
		}
	}
	
	public final String getAuthor() {
		return this.author;
	}
	
	public final List<CommentItem> getChildren() {
		return this.children;
	}
	
	/**
	 * repliesCount is the server's count, so this can be true while children is still empty.
	 */
	public final boolean hasReplies() {
		return this.repliesCount > 0;
	}
	
	public final String getCommentHex() {
		return this.commentHex;
	}
	
	public final int getLevel() {
		return this.level;
	}
	
	public final CommentPermissions getPermissions() {
		return this.permissions;
	}
	
	public final CharSequence getText() {
		return this.text;
	}
	
	@Override
	public int hashCode() {
		Integer hash = (new HashCodeBuilder()).append(this.commentHex).append(this.author).append(this.text).build();
		Intrinsics.checkNotNullExpressionValue(hash, "HashCodeBuilder()\n      \u2026age)\n            .build()");
		return hash.intValue();
	}
	
	public final String getParentHex() {
		return this.parentHex;
	}
	
	public final void setAuthor(String author) {
		Intrinsics.checkNotNullParameter(author, "<set-?>");
		this.author = author;
	}
	
	public final void setChildren(List<CommentItem> children) {
		Intrinsics.checkNotNullParameter(children, "<set-?>");
		this.children = children;
	}
	
	public final void setCommentHex(String commentHex) {
		Intrinsics.checkNotNullParameter(commentHex, "<set-?>");
		this.commentHex = commentHex;
	}
	
	public final void setLevel(int level) {
		this.level = level;
	}
	
	public final void setPermissions(CommentPermissions permissions) {
		Intrinsics.checkNotNullParameter(permissions, "<set-?>");
		this.permissions = permissions;
	}
	
	public final void setText(CharSequence text) {
		Intrinsics.checkNotNullParameter(text, "<set-?>");
		this.text = text;
	}
	
	public final void setParentHex(String parentHex) {
		this.parentHex = parentHex;
	}
	
	public final void setCreationTime(long value) {
		// Creation time is not stored.
	}
	
	public final void setRepliesCount(int value) {
		this.repliesCount = value;
	}
	
	@Override
	public String toString() {
		// Used in log lines; e.g. level 2 with text Hi gives lvl=2, msg=Hi.
		return "lvl=" + this.level + ", msg=" + this.text;
	}
	
	public CommentItem() {
		this.children = CollectionsKt.emptyList();
		// Mask 1 makes canEdit take its default false, while canReply keeps the passed true.
		this.permissions = new CommentPermissions(false, true, 1, null);
		this.commentHex = "";
		this.level = 1;
	}
}
