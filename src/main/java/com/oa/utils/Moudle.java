package com.oa.utils;

/**
 * 模块名
 * 
 */
public class Moudle {
	 /**
	 * 确认
	 */
	 public static final String CONFIRM = "confirm";
	 
}
