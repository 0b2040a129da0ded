/*
 * Holds integer action codes that tell panels which change to make, and the string key
 * "panelconfig". Text actions use 0x1001–0x1005 and image actions use 0x1011–0x1015 plus 0x1019.
 * Layout actions use 0x1020–0x1023. The show-panel and layout-background codes fill 0x1016–0x1018,
 * so no two codes are equal.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

/**
 * 各种Panel的action标识常量
 *
 */
public class PanelConstants {
	
	public static final String EXTRAPANELCONFIG = "panelconfig";
	public static final int ACTION_CHANGE_TEXT_SIZE = 0x1001;
	public static final int ACTION_CHANGE_TEXT_COLOR = 0x1002;
	public static final int ACTION_CHANGE_TEXT_BG = 0x1003;
	public static final int ACTION_CHANGE_TEXT_GRAVITY = 0x1004;
	public static final int ACTION_CHANGE_TEXT_FONT = 0x1005;

	public static final int ACTION_CHANGE_IMAGE_EFFECT = 0x1011;
	public static final int ACTION_CHANGE_IMAGE_LIGHT = 0x1012;
	public static final int ACTION_CHANGE_IMAGE_BG = 0x1013;
	public static final int ACTION_CHANGE_IMAGE_GRAVITY = 0x1014;
	public static final int ACTION_CHANGE_IMAGE_A = 0x1015;
	public static final int ACTION_CHANGE_IMAGE_ROTATE = 0x1019;
	
	
	//移除布局
	public static final int ACTION_REMOVE_LAYOUT = 0x1020;
	//添加方形图片
	public static final int ACTION_ADDSQUAREIMAGEPANEL = 0x1021;
	//添加圆形图片
	public static final int ACTION_ADDROUNDIMAGEPANEL = 0x1022;
	//添加文字
	public static final int ACTION_ADDHORIZONTALTEXTPANEL = 0x1023;
	
	public static final int SHOWIMAGEPANEL = 0x1016;
	public static final int SHOWTEXTPANEL = 0x1017;
	
	public static final int CHANGELAYOUTBG = 0x1018;
}
