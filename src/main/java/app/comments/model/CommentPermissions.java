package app.comments.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Edit and reply rights for one comment item; either, both or neither may be set.
 */
public final class CommentPermissions {
	private boolean canEdit;
	private boolean canReply;
	
	public CommentPermissions(boolean canEdit, boolean canReply) {
		this.canEdit = canEdit;
		this.canReply = canReply;
	}
	
	public final boolean isCanEdit() {
		return this.canEdit;
	}
	
	public final boolean isCanReply() {
		return this.canReply;
	}
	
	public final boolean hasAnyPermission() {
		return this.canEdit || this.canReply;
	}
	
	public final boolean canModify() {
		return hasAnyPermission();
	}
	
	public final boolean getCanReply() {
		return this.canReply;
	}
	
	/** Own comments may be deleted. */
	public final boolean getCanDelete() {
		return this.canEdit;
	}
	
	/** Others' comments may be reported. */
	public final boolean getCanReport() {
		return !this.canEdit;
	}
	
	public final void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}
	
	// Default-arguments constructor: bits in mask select the default value (false) for each field.
	public CommentPermissions(boolean canEdit, boolean canReply, int mask, DefaultConstructorMarker marker) {
		// Bit 1 forces canEdit to false and bit 2 forces canReply to false; mask 1 with (false,
		// true) gives edit off, reply on.
		this((mask & 1) != 0 ? false : canEdit, (mask & 2) != 0 ? false : canReply);
	}
}
