/*
 * Lazily created singleton, returned by getInstance, with fields for a Context and an IUser.
 */
package com.lanvivia.login;

import android.content.Context;

public class Help {

	private static Help syHelp = null;
	Context context;
	private IUser iUser;

	public static Help getInstance() {
		if (syHelp == null)
			syHelp = new Help();
		return syHelp;
	}

	private void initSdk(Context context) {

	}

	public void verify(){

	}

}
