// Stand-in for the Nokia phone's UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas{

	//The phone's FullCanvas always covers the whole screen
	protected FullCanvas(){
		setFullScreenMode(true);
	}
}
