package com.tellenix.zjws;

/**
 * Paths of the game's local files, set by SgActivity when it starts.
 */
public class Constant {
	// 本地更新根目录
	public static String ROOT_UPDATE = "";
	// 本地首页目录
	public static String DIR_INDEX = "";
	// 更新临时目录
	public static String PATH_LOCAL_TEMP = "";
}
