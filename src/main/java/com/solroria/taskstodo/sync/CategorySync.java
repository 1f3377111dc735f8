package com.solroria.taskstodo.sync;

import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.toodledo.ToodledoException;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Synchronizes categories for a sync session. To use it you must create one
 * subclass for each type of data for which you want to synchronize categories.
 * The subclass must implement methods to manage the remote categories and must
 * describe how to convert between locals and remote ones. Local categories are
 * retrieved from and written to the session's database.
 */
public abstract class CategorySync<ServerCategoryId, ServerCategory> {

	/**
	 * Created once in the constructor, before the subclass constructor runs, so getMapper must not
	 * depend on subclass fields.
	 */
	private final CategoryMapper mapper;
	private final SyncSession session;

	public CategorySync(final SyncSession session) {
		this.session = session;
		this.mapper = getMapper();
	}

	public final void syncCategories() throws ToodledoException, JSONException {
		if (shouldSkipSync()) {
			AppLog.info("No categories changed locally or remotely since last sync");
			return;
		}

		try {
			AppLog.info("Starting category sync");

			List<Category> localCategories = session.database.getCategories().toList();
			List<String> names = new ArrayList<String>();
			for (Category c : localCategories) {
				names.add(c.getName() + (c.isDeleted() ? " (deleted)" : ""));
			}
			AppLog.fine("Local categories: " + names);

			List<ServerCategory> serverCategories = fetchServerCategories();

			logServerCategories(serverCategories);

			// Hold server categories in map for faster access
			HashMap<ServerCategoryId, ServerCategory> serverById = new HashMap<ServerCategoryId, ServerCategory>();
			for (ServerCategory sc : serverCategories) {
				// A duplicate server id keeps only the last category with that id.
				serverById.put(mapper.getServerId(sc), sc);
			}

			// Connect local categories with the server categories they are
			// already linked to. Connected categories are removed from the
			// appropriate collections
			final List<Category> unconnectedLocal = new ArrayList<Category>(localCategories);
			final List<CategoryPair> connectedPairs = new ArrayList<CategoryPair>();
			for (Category local : localCategories) {
				// Pass one links by stored server id. Removing from serverById makes each server
				// category match at most once.
				if (mapper.getLocalServerId(local) != null) {
					final ServerCategory server = serverById.remove(mapper.getLocalServerId(local));
					if (server != null) {
						// A local whose stored id is gone from the server stays unconnected and
						// may still match by name below.
						unconnectedLocal.remove(local);
						connectedPairs.add(new CategoryPair(local, server));
					}
				}
			}
			// Re-connect categories by matching the category with the same
			// name
			final List<Category> stillUnconnectedLocal = new ArrayList<Category>(unconnectedLocal);
			// Pass two matches by name. Both sides go through toServerName so they compare in
			// server form. Deleted locals take part too.
			for (Category local : unconnectedLocal) {
				String localName = mapper.toServerName(local.getName());
				// Copied because the map is modified inside the loop. HashSet order is
				// unspecified, so among equal names the chosen server category is arbitrary.
				Set<ServerCategory> serverValues = new HashSet<ServerCategory>(serverById.values());
				for (ServerCategory server : serverValues) {
					String serverName = mapper.toServerName(mapper.getServerName(server));
					// Two null names count as equal and are paired.
					if (ObjectUtils.equalsNullSafe(localName, serverName)) {
						stillUnconnectedLocal.remove(local);
						ServerCategory serverCategory = serverById.remove(mapper.getServerId(server));
						connectedPairs.add(new CategoryPair(local, serverCategory));
						break;
					}
				}
			}
			// Leftovers become one-sided pairs: local-only ones are uploaded or deleted,
			// server-only ones are created locally.
			for (Category local : stillUnconnectedLocal) {
				connectedPairs.add(new CategoryPair(local, null));
			}
			for (ServerCategory f : serverById.values()) {
				connectedPairs.add(new CategoryPair(null, f));
			}

			for (CategoryPair pair : connectedPairs) {

				// Stops mid-list. Pairs handled so far stay saved; the rest wait for the next
				// sync.
				if (session.isStopped()) {
					return;
				}

				final Category local = pair.local;
				final ServerCategory server = pair.server;

				if (local == null) {
					// Create new local category
					if (mapper.isKnownLocally(mapper.getServerId(server))) {
						// Unchecked and not caught here, so it aborts the whole category sync.
						throw new IllegalStateException("Found a new folder with an id that is known locally");
					}
					// A blank server name becomes null here.
					String trimmedServerName = StringUtils.trimOrNull(mapper.getServerName(server));
					final Category newCategory = mapper.createLocalCategory(trimmedServerName, server);
					session.database.saveCategory(session.context, newCategory);

					TaskListView.onCategoriesChanged();
					AppLog.fine("Created category " + trimmedServerName + " in Tasks To Do");
					session.syncResult.stats.numInserts++;
					continue;
				} else if ((server != null) && !ObjectUtils.equalsNullSafe(mapper.getLocalServerId(local), mapper.getServerId(server))) {
					// A local category has been matched with a server category
					// with the same name, so connect the the two.
					mapper.linkCategory(local, server);
					session.database.saveCategory(session.context, local);
					AppLog.fine("Connected server category " + mapper.getServerName(server) + " and local category " + local.getName() + " due to corresponding names");
					// After linking, the pair still falls through to the deleted or update
					// handling below.
					session.syncResult.stats.numEntries++;
				}

				// Called even when server is null, that is, deleted locally and absent remotely.
				if (local.isDeleted()) {
					// Category is marked as deleted
					handleDeletedLocal(local, server);
				} else if (server != null) {
					// Category exists remotely and locally
					updateLocalCategory(local, server);
				} else {
					// A stored server id with no server counterpart means the category was removed
					// remotely. Without an id it was never uploaded.
					if (mapper.getLocalServerId(local) != null) {
						// Category was deleted remotely
						session.database.delete(local, getSyncSource());
						AppLog.fine("Deleted category " + local.getName() + ". The user deleted it remotely.");
						session.syncResult.stats.numDeletes++;
					} else {
						// New local category
						uploadCategory(local);
					}
				}
			}

		} finally {
			AppLog.info("Finished category sync");
		}
	}

	private void logServerCategories(List<ServerCategory> serverCategories) {
		List<String> names = new ArrayList<String>();
		for (ServerCategory sc : serverCategories) {
			names.add(getMapper().getServerName(sc));
		}
		AppLog.fine("Server categories: " + names);
	}

	/**
	 * Get true if the sync is guaranteed to not affect devices since the last sync. This is called once per sync before any attempts to fetch categories.
	 */
	public boolean shouldSkipSync() {
		return false;
	}

	protected abstract CategoryMapper getMapper();

	protected abstract TaskDatabase.SyncSource getSyncSource();

	/**
	 * Create the remote category for a category that only exists locally.
	 */
	protected abstract void uploadCategory(Category local) throws ToodledoException, JSONException;

	/**
	 * This method is called for a local category that is marked as deleted. The deleted category has been removed from the server category
	 * list and it is up to this method to decide:
	 * <ul>
	 * <li>If the folder should be updated with the server category's
	 * properties.</li>
	 * <li>If the folder should be deleted both the server and the client.</li>
	 * <li>If the folder should be marked as not deleted</li>
	 * </ul>
	 * 
	 * @param local the deleted category
	 * @param server the updated server category
	 */
	protected abstract void handleDeletedLocal(Category local, ServerCategory server) throws ToodledoException, JSONException;

	/**
	 * Update a local category with an existing server category.
	 */
	protected abstract void updateLocalCategory(Category local, ServerCategory server) throws ToodledoException, JSONException;

	/**
	 * Fetch categories from the server.
	 */
	protected abstract List<ServerCategory> fetchServerCategories() throws JSONException;

	/**
	 * Translates categories between servers and categories. There is one
	 * instance of this class for each type of categories.
	 */
	public abstract class CategoryMapper {
		public abstract String toServerName(final String localName);

		public abstract ServerCategoryId getServerId(ServerCategory serverCategory);

		public abstract boolean isKnownLocally(ServerCategoryId serverCategoryId);

		public abstract ServerCategoryId getLocalServerId(Category local);

		public abstract String getServerName(ServerCategory serverCategory);

		public abstract Category createLocalCategory(String categoryName, ServerCategory fromServer);

		public abstract void linkCategory(Category local, ServerCategory server);
	}

	/**
	 * Holds local and server categories that are assumed to represent the same category.
	 */
	protected final class CategoryPair {
		public final Category local;
		public final ServerCategory server;

		public CategoryPair(final Category local, final ServerCategory server) {
			super();
			this.local = local;
			this.server = server;
		}

		@Override
		public final String toString() {
			return (local == null ? "--" : local) + " <-> " + (server == null ? "--" : getMapper().getServerId(server) + " / " + getMapper().getServerName(server));
		}
	}

}
