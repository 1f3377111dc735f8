/*
 * Holds one account record read from a JSON object, with each field copied from one key in a
 * single constructor pass; absent keys give defaults instead of exceptions.
 */
package com.solroria.toodledo;

import org.json.JSONObject;

public final class AccountInfo {
	public final String userId;
	public final String alias;
	public final int pro;
	public final int dateFormat;
	/**
	 * The only non-final field, so it can be changed after parsing.
	 */
	public int timezone;
	public final int hideMonths;
	public final int hotlistPriority;
	public final int hotlistDueDate;
	public final int showTabNums;
	public final long lastEditFolder;
	public final long lastEditContext;
	public final long lastEditGoal;
	public final long lastEditLocation;
	public final long lastEditTask;
	public final long lastDeleteTask;
	public final long lastEditNotebook;
	public final long lastDeleteNotebook;
	public final int hotlistStar;
	public final int hotlistStatus;

	public AccountInfo(JSONObject obj) {
		// For a missing key, the opt methods return a fallback: an empty string for text, and 0
		// for numbers unless a fallback is passed.
		this.userId = obj.optString("userid");
		this.alias = obj.optString("alias");
		this.pro = obj.optInt("pro");
		this.dateFormat = obj.optInt("dateformat");
		this.timezone = obj.optInt("timezone");
		this.hideMonths = obj.optInt("hidemonths");
		// The fallback of -1 keeps an absent hotlistpriority apart from a sent 0.
		this.hotlistPriority = obj.optInt("hotlistpriority", -1);
		this.hotlistDueDate = obj.optInt("hotlistduedate");
		this.showTabNums = obj.optInt("showtabnums");
		this.lastEditFolder = obj.optLong("lastedit_folder");
		this.lastEditContext = obj.optLong("lastedit_context");
		this.lastEditGoal = obj.optLong("lastedit_goal");
		this.lastEditLocation = obj.optLong("lastedit_location");
		this.lastEditTask = obj.optLong("lastedit_task");
		this.lastDeleteTask = obj.optLong("lastdelete_task");
		this.lastEditNotebook = obj.optLong("lastedit_notebook");
		this.lastDeleteNotebook = obj.optLong("lastdelete_notebook");
		this.hotlistStar = obj.optInt("hotliststar");
		this.hotlistStatus = obj.optInt("hotliststatus");
	}

	@Override
	public final String toString() {
		// A null userId or alias drops that segment; every other field is printed, e.g.
		// "AccountInfo [userId=x, alias=y, pro=1, dateformat=0, ...]".
		return "AccountInfo [" + (userId != null ? "userId=" + userId + ", " : "") + (alias != null ? "alias=" + alias + ", " : "") + "pro=" + pro + ", dateformat=" + dateFormat
				+ ", timezone=" + timezone + ", hideMonths=" + hideMonths + ", hotlistPriority=" + hotlistPriority
				+ ", hotlistDueDate=" + hotlistDueDate + ", showTabNums=" + showTabNums + ", lastEditFolder=" + lastEditFolder + ", lastEditContext=" + lastEditContext
				+ ", lastEditGoal=" + lastEditGoal + ", lastEditLocation=" + lastEditLocation + ", lastEditTask=" + lastEditTask + ", lastDeleteTask=" + lastDeleteTask
				+ ", lastEditNotebook=" + lastEditNotebook + ", lastDeleteNotebook=" + lastDeleteNotebook + ", hotlistStar=" + hotlistStar + ", hotlistStatus="
				+ hotlistStatus + "]";
	}
}
