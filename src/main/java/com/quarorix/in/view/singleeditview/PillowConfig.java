/*
 * Sets up a 650 by 650 pillow edit area with zero padding, so all four margins are zero.
 */
package com.quarorix.in.view.singleeditview;

import com.quarorix.in.view.singleeditview.BaseEditor.EditType;

public class PillowConfig extends EditConfig<String>{
	
	public PillowConfig(){
		super(EditType.Pillow);
		this.width=650;
		this.height=650;
		this.padding=0;
		this.topRatio=0.25870648f;
		this.heightRatio=0.5389718f;
		this.margins = new int[]{padding, padding, padding, padding};
	}
	
}
