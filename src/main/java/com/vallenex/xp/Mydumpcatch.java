package com.vallenex.xp;

/**
 * Keeps the main activity for the game's crash dump handling.
 */
public class Mydumpcatch {
	private static Mydumpcatch s_instance = null;
	private xp mainActivity = null;

	public static Mydumpcatch sharedInstance() {
		if (s_instance == null) {
			s_instance = new Mydumpcatch();
		}
		return s_instance;
	}

	public void SetmainActivity(xp activity) {
		mainActivity = activity;
	}
}
