/*
 * Holds one slide-menu row: a title, a counter string, two icon resource ids and whether the
 * counter is shown. The list adapter reads it for each row and picks the icon through getIcon.
 */
package com.torrotra.ui.slide;

/**
 * Clase para los items de la lista del SlideMenu
 */

public class NavDrawerItem {
	private String title;
	private String count;
	private int iconWhite;
	private int iconBlue;
	private boolean isCounterVisible;

    /**
     * With no arguments or with the three-argument form, the counter starts hidden with the value
     * "0"; only the five-argument form sets both.
     */
    public NavDrawerItem(){
		isCounterVisible = false;
		count = "0";
	}

	public NavDrawerItem(String title, int iconwhite, int iconblue) {
		isCounterVisible = false;
		count = "0";
		this.title = title;
		this.iconWhite = iconwhite;
		this.iconBlue = iconblue;
	}

	public NavDrawerItem(String title, int iconwhite, int iconblue, boolean isCounterVisible, String count) {
		this.title = title;
		this.iconWhite = iconwhite;
		this.iconBlue = iconblue;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}

	public String getTitle() {
		return this.title;
	}

	public String getCount() {
		return this.count;
	}

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}

	/**
	 * true returns the blue icon and false the white one.
	 */
	public int getIcon(boolean blue) {
		if (blue) {
			return iconBlue;
		} else {
			return iconWhite;
		}
	}
}
