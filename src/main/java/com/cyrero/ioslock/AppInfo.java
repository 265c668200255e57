/*
 * Holds one app's label, package name and description as plain mutable fields with no checks, so
 * each stays null until its setter is called.
 */
package com.cyrero.ioslock;

/**
 * One launcher app in AppListActivity.
 */
public class AppInfo {

	private String label;
	/**
	 * The adapter uses this value as the key into its icon map.
	 */
	private String packageName;
	private String description;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
