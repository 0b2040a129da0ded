/*
 * Sets up a 750 by 750 framed-picture edit area with zero padding, so all four margins are zero.
 */
package com.quarorix.in.view.singleeditview;

import com.quarorix.in.view.singleeditview.BaseEditor.EditType;

public class FramedPictureConfig extends EditConfig<String>{
	
	public FramedPictureConfig(EditType type){
		super(type);
		this.width=750;
		this.height=750;
		this.padding=0;
		this.topRatio=0.0914f;
		this.heightRatio=0.6234f;
		this.margins = new int[]{padding, padding, padding, padding};

	}
	

}
