package com.solroria.taskstodo.db;

import java.util.Date;

/**
 * Base of every stored entity: the row id and the created and changed stamps.
 */
public abstract class DbItem<E extends DbItem<?>> {
	protected Long id = null;
	protected Date created = null;
	protected Date changed = null;

	public DbItem(Long id, Date created, Date changed) {
		this.id = id;
		this.created = created;
		this.changed = changed;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreated() {
		return created;
	}

	public Date getChanged() {
		return changed;
	}

	public void setChanged(Date changed) {
		this.changed = changed;
	}

	/**
	 * Marks the item as changed now.
	 */
	public void touch() {
		changed = new Date();
	}
}
