// Stand-in for ShareSDK's Platform: a named share target, with the parameters of one share.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Keeps only a name; ShareParams maps each setter's field name to its value.
 */
public class Platform {
	private final String name;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** 一次分享的内容，按字段名保存 */
	public static class ShareParams extends HashMap<String, Object> {
		public ShareParams(HashMap<String, Object> params) {
			super(params);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}

		public void setTitle(String title) {
			put("title", title);
		}

		public void setSiteUrl(String siteUrl) {
			put("siteUrl", siteUrl);
		}

		public void setSite(String site) {
			put("site", site);
		}
	}
}
