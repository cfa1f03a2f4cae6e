/*
 * Holds one score-table row as strings, along with a difficulty bitmap chosen from the icon code.
 */
package com.rennefen.NewCubelex;

import android.graphics.Bitmap;

public class TableItem {
	private String id;
	private String player_name;
	private String score;
	private String icon_string;

	private Bitmap icon;
	
	public TableItem(String id, String player_name, String score,String icon) {
		this.id = id;
		this.player_name = player_name;
		this.score = score;
		
		// The code must parse as an integer, or the constructor throws NumberFormatException.
		// Values 0, 1 and 2 pick DrawSurface's shared easy, normal and hard bitmaps, and any other
		// number leaves icon null.
		if(Integer.parseInt(icon)==0) this.icon = DrawSurface.easy_icon;
		else if(Integer.parseInt(icon)==1) this.icon = DrawSurface.normal_icon;
		else if(Integer.parseInt(icon)==2) this.icon = DrawSurface.hard_icon;

		this.icon_string = icon;

		
	}

	public String getId() {
		return id;
	}

	public String getPlayerName() {
		return player_name;
	}

	public String getScore() {
		return score;
	}

	public Bitmap getIcon() {
		return icon;
	}
	
	public String getIconString(){
		return icon_string;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPlayerName(String player_name) {
		this.player_name = player_name;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Changes only the bitmap and not the stored code that TableListAdapter reads.
	 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
}
