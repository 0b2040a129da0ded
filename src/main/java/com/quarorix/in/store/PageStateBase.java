package com.quarorix.in.store;

/**
 * 页面数据存储的基类
 */
public class PageStateBase 
{

}
