/*
 * Holds the ColorPshell layout constants and a fill color that starts as opaque black.
 */
package com.quarorix.in.view.singleeditview;

import com.quarorix.in.entity.PshellModel;

public class ColorPshellConfig extends EditConfig<PshellModel>{
	
	int color = 0xff000000;
	
	public ColorPshellConfig(){
		super(BaseEditor.EditType.ColorPshell);
		width = 424;
		height = 802;
		padding = 38;
		topRatio = 0.09143f;
		heightRatio = 0.66667f;
		// Left and right margins are 38, while top and bottom are 2 smaller at 36.
		margins = new int[]{padding,padding-2,padding,padding-2};
		editType = BaseEditor.EditType.ColorPshell;
	}

	public void setColor(int color){
		this.color = color;
	}
	
	public int getColor(){
		return color;
	}
	

}
