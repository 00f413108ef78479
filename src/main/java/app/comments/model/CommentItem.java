package app.comments.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.r;
import kotlin.t.j_2;
import kotlin.x.d.j0;
import kotlin.x.d.q_2;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Node of a comment tree: children are shared lists that the tree builder fills in after linking,
 * so the order items are added matters.
 */
public final class CommentItem {
	private CharSequence text = (CharSequence)"";
	private String author = "Vasja Pupkin";
	private List<CommentItem> children;
	private String parentHex;
	private CommentPermissions permissions;
	private String commentHex;
	private int repliesCount;
	private int level;
	
	public final void addChild(CommentItem item) {
		q_2.f(item, "item");
		List<CommentItem> currentChildren = this.children;
		// The default children list is read-only, so the first add replaces it with a mutable
		// list; later adds append in place.
		if (j0.j(currentChildren)) {
			currentChildren.add(item);
		} else {
			ArrayList<CommentItem> newChildren = new ArrayList<>(this.children.size() + 1);
			newChildren.add(item);
			r unit = r.a;
			this.children = newChildren;
		}
	}
	
	public final String getAuthor() {
		return this.author;
	}
	
	public final List<CommentItem> getChildren() {
		return this.children;
	}
	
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
		// Hash covers only id, author and text; level, children and permissions are left out, so
		// moving an item in the tree keeps its hash.
		Integer hash = (new HashCodeBuilder()).append((Object)this.commentHex).append((Object)this.author).append((Object)this.text).build();
		q_2.e(hash, "HashCodeBuilder()\n      \u2026age)\n            .build()");
		return hash.intValue();
	}
	
	public final String getParentHex() {
		return this.parentHex;
	}
	
	public final void setAuthor(String author) {
		q_2.f(author, "<set-?>");
		this.author = author;
	}
	
	public final void setChildren(List<CommentItem> children) {
		q_2.f(children, "<set-?>");
		this.children = children;
	}
	
	public final void setCommentHex(String commentHex) {
		q_2.f(commentHex, "<set-?>");
		this.commentHex = commentHex;
	}
	
	public final void setLevel(int level) {
		this.level = level;
	}
	
	public final void setPermissions(CommentPermissions permissions) {
		q_2.f(permissions, "<set-?>");
		this.permissions = permissions;
	}
	
	public final void setText(CharSequence text) {
		q_2.f(text, "<set-?>");
		this.text = text;
	}
	
	public final void setParentHex(String parentHex) {
		this.parentHex = parentHex;
	}
	
	/**
	 * Accepted for callers but ignored, so no item carries a timestamp.
	 */
	public final void setCreationTime(long value) {
		// Creation time is not stored.
	}
	
	public final void setRepliesCount(int value) {
		this.repliesCount = value;
	}
	
	@Override
	public String toString() {
		return "lvl=" + this.level + ", msg=" + this.text;
	}
	
	/**
	 * Defaults give level 1, no children and reply-only rights until the builder sets them.
	 */
	public CommentItem() {
		this.children = j_2.d();
		this.permissions = new CommentPermissions(false, true, 1, null);
		this.commentHex = "";
		this.level = 1;
	}
}
