/*
 * Pshell layout: a 776 by 1449 area with 44 pixels of padding used for all four margins; editType
 * is assigned again after super.
 */
package com.quarorix.in.view.singleeditview;

import com.quarorix.in.view.singleeditview.BaseEditor.EditType;

import com.quarorix.in.entity.PshellModel;

public class PshellConfig extends EditConfig<PshellModel> {
	  
	
	public PshellConfig() {
		super(EditType.Pshell);
		this.width = 776;
		this.height = 1449;
		this.padding = 44;
		this.topRatio = 0.074f;
		this.heightRatio = 0.840f;
		this.margins = new int[] { padding, padding, padding, padding };
		this.editType=EditType.Pshell;
	}
	

	
	
}
