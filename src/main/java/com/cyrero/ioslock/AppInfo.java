package com.cyrero.ioslock;

/**
 * One launcher app in AppListActivity.
 */
public class AppInfo {

	private String label;
	private String packageName;
	private String className;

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
