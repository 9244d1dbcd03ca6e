/*
 * Ad controller base holding the activity and a log tag; its lifecycle methods are empty defaults
 * for subclasses to override.
 */
package com.cocos.game;

import android.app.Activity;

public class BaseAdController {

	protected Activity context;
	protected String TAG = "baseAd";

	public BaseAdController(Activity context) {
		this.context = context;
	}

	public void dispose(){ 	}

	public void init() { 	}

	public void loadAd(){ 	}

	public void showAd() { 	}
}
