/*
 * Concrete category item that adds convenience constructors, date formatting, a content URI, a
 * deletion check, clearing of ids and deletion dates, and copying to AbstractCategory.
 */
package com.solroria.taskstodo.db;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.solroria.util.AppLog;
import com.solroria.util.TimeUtils;

import java.util.Date;

public class Category extends AbstractCategory<Category> implements Cloneable {

	@Override
	public Object clone() {
		// Delegates to copy(), so a failure surfaces as IllegalStateException rather than a
		// checked exception.
		return copy();
	}

	/**
	 * Constructs a category for the given db item id.
	 */
	public Category(Long id, String name, Date deleted, boolean defaultCategory, Long toodledoId, Date toodledoDeleted, String gTasksId,
			Date gTasksDeleted, Date created, Date changed) {
		super(id, name, deleted, defaultCategory, toodledoId, toodledoDeleted, gTasksId, gTasksDeleted, created, changed);
	}

	private Category(Long id, String name, Date created, Date changed) {
		super(id, name, null, false, null, null, null, null, created, changed);
	}

	public Category() {
		// Builds an unsaved category with a null id, an empty name, and the current time for both
		// created and changed.
		this(null, "", new Date(), new Date());
	}

	public Category(String name) {
		this(null, name, new Date(), new Date());
	}

	/**
	 * With a null literal as the second argument this overload and the String one are equally
	 * specific, so the call does not compile without a cast.
	 */
	public Category(String name, Long toodledoId) {
		super(null, name, null, false, toodledoId, null, null, null, new Date(), new Date());
	}

	public Category(String name, String gTasksId) {
		super(null, name, null, false, null, null, gTasksId, null, new Date(), new Date());
	}

	public final CharSequence formatChangedDate(Context context) {
		return TimeUtils.formatDate(context, getChanged(), null);
	}

	public final CharSequence formatCreatedDate(Context context) {
		return TimeUtils.formatDate(context, getCreated(), null);
	}

	public final Uri getUri() {
		// getId() is unboxed to long here, so the category needs an id; a null id throws
		// NullPointerException.
		return ContentUris.withAppendedId(TasksContentProvider.categoriesUri, getId());
	}

	public final boolean isDeleted() {
		return deleted != null;
	}

	public final void clearSyncIds() {
		// Also clears the database id, not just the two sync ids.
		setId(null);
		setToodledoId(null);
		setGTasksId(null);
	}

	public final void clearTimestamps() {
		// Clears only the three deletion dates; created and changed stay as they are.
		setDeleted(null);
		setGTasksDeleted(null);
		setToodledoDeleted(null);
	}

	// shallow copy through Object.clone()
	public final Category copy() {
		try {
			return (Category) super.clone();
		} catch (Exception e) {
			// The cause is logged, then rethrown wrapped in an unchecked exception.
			AppLog.ignored(e);

			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// An unsaved category named Work prints as "null / Work", because the Long id is
		// concatenated as is.
		return getId() + " / " + name;
	}
}
