/*
 * Builds task requests for Toodledo, sends them through an ApiConnection and turns the returned
 * JSON arrays into result objects. getTasks and getDeletedTasks put their options in the path and
 * expect a summary object before the per-task elements. addTasks, editTasks and deleteTasks accept
 * at most 50 items and skip the request for null or empty input. They report rejected items as
 * entries in the returned list rather than as exceptions, and let any other failure escape through
 * sneakyThrow.
 */
package com.solroria.toodledo;

import com.solroria.util.AppLog;
import com.solroria.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Toodledo task related methods. */
public final class TaskApi {

	public static final String[] FIELDS = new String[] { "folder", "duedate", "duedatemod", "duetime", "remind", "repeat", "status", "priority", "added", "note", "meta" };

	/**
	 * num and total are copied from the summary object at the start of a get response; tasks come
	 * from the elements after it.
	 */
	public final static class GetResult {
		public final int num;
		public final int total;
		public final List<ToodledoTask> tasks;

		public GetResult(int num, int total, List<ToodledoTask> tasks) {
			this.num = num;
			this.total = total;
			this.tasks = tasks;
		}

		@Override
		public final String toString() {
			return "GetResult [num=" + num + ", total=" + total + ", " + (tasks != null ? "tasks=" + tasks : "") + "]";
		}
	}

	/** @return Only if the request was successful - exceptions should be expected. */
	public static GetResult getTasks(ApiConnection apiConnection, boolean secure,
			Long afterToodledoModificationTime, Long toodledoTaskId, Integer offset, Integer maxCount, String... fields) throws JSONException {
		// Each null option is left out. With offset 0, maxCount 100 and fields folder and note,
		// the path ends in ";start=0;num=100;fields=folder,note".
		StringBuilder appPath = new StringBuilder("2/tasks/get.php?key=__KEY__");
		if (afterToodledoModificationTime != null)
			appPath.append(";modafter=" + afterToodledoModificationTime);
		if (toodledoTaskId != null)
			appPath.append(";id=" + toodledoTaskId);
		if (offset != null)
			appPath.append(";start=" + offset);
		if (maxCount != null)
			appPath.append(";num=" + maxCount);
		// The first field is written without a comma and the rest with one, so no trailing
		// separator appears. Null or empty fields sends no fields option.
		if (fields != null && fields.length > 0) {
			appPath.append(";fields=" + fields[0]);
			for (int i = 1; i < fields.length; i++)
				appPath.append("," + fields[i]);
		}

		JSONArray result = (JSONArray) apiConnection.sendRequest(appPath, null, secure);

		// Element 0 is a summary, not a task. An empty array, or a missing num or total key,
		// throws JSONException.
		JSONObject firstItem = result.getJSONObject(0);
		int num = firstItem.getInt("num");
		int total = firstItem.getInt("total");

		List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();

		// Starts at 1 to skip the summary, so tasks holds one fewer entry than the array.
		for (int i = 1; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			tasks.add(new ToodledoTask(obj));
		}

		return new GetResult(num, total, tasks);
	}
	
	/** @return List of tasks if insert was OK. */
	public static List<AddEditResult> addTasks(ApiConnection apiConnection, boolean secure, List<ToodledoTask> tasks, String... fields) {
		try {
			List<AddEditResult> result;
			// Null or empty input returns a new empty list without contacting the server.
			if (tasks != null && !tasks.isEmpty()) {
				// More than 50 tasks throws ToodledoException with code 3 before any request is
				// made.
				if (tasks.size() > 50) {
					AppLog.error("Tried to add more than 50 tasks at once");
					throw new ToodledoException(3, "Only 50 tasks can be added at a time.");
				}

				String appPath = "2/tasks/add.php?key=__KEY__;";
				List<NameValuePair> params = buildTaskParams(tasks, fields);
				result = parseAddEditResults("addTasks", tasks, appPath, params,
						(JSONArray) apiConnection.sendRequest(appPath, params, secure));
			} else {
				result = new ArrayList<AddEditResult>();
			}
			return result;
		} catch (Throwable t) {
			throw TaskApi.<RuntimeException>sneakyThrow(t);
		}
	}

	/** @return List of tasks if insert was OK. */
	public static List<AddEditResult> editTasks(ApiConnection apiConnection, boolean secure, List<ToodledoTask> tasks, String... fields) {
		// Same flow as addTasks but against the edit path: the 50-task limit, an empty result for
		// null or empty input, and failures passed on through sneakyThrow.
		try {
			List<AddEditResult> result;
			if (tasks != null && !tasks.isEmpty()) {
				if (tasks.size() > 50) {
					AppLog.error("Tried to edit more than 50 tasks at once");
					throw new ToodledoException(3, "Only 50 tasks can be edited at a time.");
				}

				// must create multiple other json objects in a "tasks" parameter
				String appPath = "2/tasks/edit.php?key=__KEY__;";
				List<NameValuePair> params = buildTaskParams(tasks, fields);
				result = parseAddEditResults("editTasks", tasks, appPath, params,
						(JSONArray) apiConnection.sendRequest(appPath, params, secure));
			} else {
				result = new ArrayList<AddEditResult>();
			}
			return result;
		} catch (Throwable t) {
			throw TaskApi.<RuntimeException>sneakyThrow(t);
		}
	}

	/** Builds the request parameters: the tasks as a JSON array and the requested fields. */
	private static List<NameValuePair> buildTaskParams(List<ToodledoTask> tasks, String... fields) {
		// Each task becomes one JSON object string built from the elements putJsonField writes,
		// joined with commas. A task whose joined elements are blank is skipped.
		List<String> taskJsons = new ArrayList<String>();
		for (ToodledoTask task : tasks) {
			ArrayList<String> taskJsonElements = new ArrayList<String>();
			ToodledoTask.putJsonField(taskJsonElements, "id", task.taskId); // Toodledo ID
			ToodledoTask.putJsonField(taskJsonElements, "title", task.title);
			ToodledoTask.putJsonField(taskJsonElements, "folder", task.folderId);
			ToodledoTask.putJsonField(taskJsonElements, "duedate", task.dueDate);
			ToodledoTask.putJsonField(taskJsonElements, "duedatemod", task.dueDateMod);
			ToodledoTask.putJsonField(taskJsonElements, "duetime", task.dueTime);
			ToodledoTask.putJsonField(taskJsonElements, "remind", task.remind);
			ToodledoTask.putJsonField(taskJsonElements, "repeat", task.repeat);
			ToodledoTask.putJsonField(taskJsonElements, "repeatfrom", task.repeatFrom);
			ToodledoTask.putJsonField(taskJsonElements, "status", task.status);
			ToodledoTask.putJsonField(taskJsonElements, "priority", task.priority);
			ToodledoTask.putJsonField(taskJsonElements, "modified", task.modified);
			ToodledoTask.putJsonField(taskJsonElements, "completed", task.completed);
			ToodledoTask.putJsonField(taskJsonElements, "added", task.added);
			ToodledoTask.putJsonField(taskJsonElements, "note", task.note);
			ToodledoTask.putJsonField(taskJsonElements, "meta", task.meta);
			ToodledoTask.putJsonField(taskJsonElements, "ref", task.ref);

			if (task.reschedule)
				ToodledoTask.putJsonField(taskJsonElements, "reschedule", "1");

			String json = StringUtils.join(taskJsonElements, ",");
			String taskJson;
			if (StringUtils.isBlank(json))
				taskJson = null;
			else
				taskJson = "{" + json + "}";

			if (taskJson != null)
				taskJsons.add(taskJson);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The objects are joined into one JSON array string; for example, two tasks give
		// "[{...},{...}]" as the tasks value.
		params.add(new BasicNameValuePair("tasks", "[" + StringUtils.join(taskJsons, ",") + "]"));
		params.add(new BasicNameValuePair("fields", StringUtils.join(",", (Object[]) fields)));
		return params;
	}

	/**
	 * Pairs response element i with tasks.get(i), so error results are matched to input by
	 * position. An element with errorCode is logged and becomes an error result that holds the
	 * submitted task, with ", Task i" added to the description. Any other element is parsed as the
	 * returned task, so one rejected task does not discard the others.
	 */
	private static List<AddEditResult> parseAddEditResults(String methodName, List<ToodledoTask> tasks, String appPath, List<NameValuePair> params, JSONArray result)
			throws JSONException {
		List<AddEditResult> addedTasks = new ArrayList<AddEditResult>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject json = result.getJSONObject(i);
			if (json != null) {
				if (json.has("errorCode")) {
					ToodledoException error = new ToodledoException(
							json.getInt("errorCode"),
							json.getString("errorDesc"));
					AppLog.error("Toodledo reported an error for " + methodName + ": " + error.getMessage() + " for path " + appPath + " pars " + params, error);
					addedTasks.add(new AddEditResult(tasks.get(i), json.getInt("errorCode"), json.getString("errorDesc") + ", Task " + i));
				} else {
					addedTasks.add(new AddEditResult(new ToodledoTask(json)));
				}
			}
		}		
		
		return addedTasks;
	}

	/** @return List of keys if delete was OK. */
	public static List<DeleteResult> deleteTasks(ApiConnection apiConnection, boolean secure, List<Long> tasksToDelete) {
		try {
			List<DeleteResult> result;
			// Null or empty input returns an empty list without a request, and more than 50 ids
			// throws ToodledoException with code 3.
			if (tasksToDelete != null && !tasksToDelete.isEmpty()) {
				if (tasksToDelete.size() > 50) {
					AppLog.error("Tried to delete more than 50 tasks at once");
					throw new ToodledoException(3, "Only 50 tasks can be deleted at a time.");
				}

				// must create multiple other json objects in a "tasks" parameter
				String appPath = "2/tasks/delete.php?key=__KEY__;tasks=" + StringUtils.urlEncode("[\"" + StringUtils.join(tasksToDelete, "\",\"") + "\"]");
				JSONArray jsonResult = (JSONArray) apiConnection.sendRequest(appPath, null, secure);

				result = new ArrayList<DeleteResult>();
				for (int i = 0; i < jsonResult.length(); i++) {
					JSONObject json = jsonResult.getJSONObject(i);
					if (json != null) {
						if (json.has("errorCode")) {
							int errorCode = json.getInt("errorCode");
							ToodledoException error = new ToodledoException(
									json.getInt("errorCode"),
									json.getString("errorDesc"));

							if (errorCode == 7) {
								// error code 7 is ignored and the task counts as deleted
								AppLog.ignored("Ignoring negative response from Toodledo for deleteTasks: " + error.getMessage() + " id" + tasksToDelete.get(i), error);
								// Uses the requested id at the same index for this result.
								result.add(new DeleteResult(tasksToDelete.get(i)));
							} else {
								AppLog.error("Toodledo reported an error for deleteTasks: " + error.getMessage() + " for path " + appPath + " id " + tasksToDelete.get(i), error);
								// Other error codes give a result with no taskId, so callers tell
								// success from failure by whether errorCode is null.
								result.add(new DeleteResult(json.getInt("errorCode"), json.getString("errorDesc")));
							}
						} else {
							result.add(new DeleteResult(json.getLong("id")));
						}
					}
				}		
			} else {
				result = new ArrayList<DeleteResult>();
			}
			return result;
		} catch (Throwable t) {
			throw TaskApi.<RuntimeException>sneakyThrow(t);
		}
	}

	/** Rethrows any throwable, including checked ones, without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Exactly one of task or errorTask is set, depending on the constructor used; errorCode and
	 * errorDesc are null on success.
	 */
	public static final class AddEditResult {
		public final ToodledoTask task;
		public final Integer errorCode;
		public final String errorDesc;
		public final ToodledoTask errorTask;

		public AddEditResult(ToodledoTask task) { this.task = task; this.errorCode = null; this.errorDesc = null; this.errorTask = null; }
		public AddEditResult(ToodledoTask errorTask, int errorCode, String errorDesc) { this.task = null; this.errorCode = errorCode; this.errorDesc = errorDesc; this.errorTask = errorTask; }

		@Override
		public final String toString() {
			return "AddEditResult [" + (task != null ? "task=" + task + ", " : "") + (errorCode != null ? "errorCode=" + errorCode + ", " : "")
					+ (errorDesc != null ? "errorDesc=" + errorDesc : "") + "]";
		}
	}

	/**
	 * Either taskId or the error pair is set, never both, and the other side stays null.
	 */
	public static final class DeleteResult {
		public final Long taskId;
		public final Integer errorCode;
		public final String errorDesc;

		public DeleteResult(Long taskId) { this.taskId = taskId; this.errorCode = null; this.errorDesc = null; }
		public DeleteResult(int errorCode, String errorDesc) { this.taskId = null; this.errorCode = errorCode; this.errorDesc = errorDesc; }

		@Override
		public final String toString() {
			return "DeleteResult [" + (taskId != null ? "taskId=" + taskId + ", " : "") + (errorCode != null ? "errorCode=" + errorCode + ", " : "")
					+ (errorDesc != null ? "errorDesc=" + errorDesc : "") + "]";
		}
	}
	
	public static final class GetDeletedResult {
		public final int num;
		public final List<Long> toodledoIds;

		public GetDeletedResult(int num, List<Long> toodledoIds) {
			this.num = num;
			this.toodledoIds = toodledoIds;
		}

		@Override
		public final String toString() {
			return "GetDeletedResult [num=" + num + ", " + (toodledoIds != null ? "toodledoIds=" + toodledoIds : "") + "]";
		}
	}

	/** @return Only if the request was successful - exceptions should be expected. */
	public static GetDeletedResult getDeletedTasks(ApiConnection apiConnection, boolean secure, long afterToodledoModificationTime) throws JSONException {
		// The after option is always sent because the time is a primitive; for 1000 the path ends
		// in ";after=1000".
		StringBuilder appPath = new StringBuilder(String.format("2/tasks/deleted.php?key=__KEY__;after=%d", afterToodledoModificationTime));

		JSONArray result = (JSONArray) apiConnection.sendRequest(appPath, null, secure);

		// Same summary-first layout as getTasks, but only num is read; an empty array throws
		// JSONException.
		JSONObject firstItem = result.getJSONObject(0);
		int num = firstItem.getInt("num");

		List<Long> tasks = new ArrayList<Long>();
		for (int i = 1; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			tasks.add(obj.getLong("id"));
		}

		return new GetDeletedResult(num, tasks);
	}
}
