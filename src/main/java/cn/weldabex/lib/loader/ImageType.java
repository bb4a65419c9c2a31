package cn.weldabex.lib.loader;

/**
 * Kind of picture a loader fetches; a loader may keep each kind in its own cache directory.
 */
public enum ImageType {
	/**
	 * Passed to getSaveImageDir and saveImageLocalUrl to choose where a picture is kept.
	 */
	AVATAR_IMG, OTHERS_IMG
}
