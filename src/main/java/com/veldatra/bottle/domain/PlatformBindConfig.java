package com.veldatra.bottle.domain;

/**
 * Maps the name of a third-party platform (the "platform" extra of the bind screens) to the
 * open_type number that PlatformAccount rows and the bind requests carry.
 */
public class PlatformBindConfig {

	/**
	 * Returns the open_type of the named platform, or 0 for a name that is none of them.
	 */
	public static int getOpenType(String platform) {
		if ("sina".equals(platform)) {
			return 1;
		} else if ("tencent".equals(platform)) {
			return 2;
		} else if ("qq".equals(platform)) {
			return 3;
		} else if ("renren".equals(platform)) {
			return 4;
		} else if ("douban".equals(platform)) {
			return 5;
		} else if ("twitter".equals(platform)) {
			return 6;
		} else if ("facebook".equals(platform)) {
			return 7;
		}
		return 0;
	}

}
