/*
 * Holds one file entry's details as public strings and renders them as a JSON object with eight
 * string members under short keys. toString returns that same text, so logging or concatenating an
 * instance produces the JSON.
 */
package cn.quavilix.ebooks.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class FileInfo implements JSONAware {

	public String fileId = "-1";
	public String name = "-1";
	public String type = "-1";
	public String size = "-1";
	public String date = "-1";
	public String icon = "-1";
	public String url = "#";
	/**
	 * Private and never assigned in this class, so the ic_url member always carries this initial
	 * value.
	 */
	private String iconUrl = "";

	@Override
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");
		sb.append("\"id\"").append(":")
				.append("\"" + JSONObject.escape(fileId) + "\"");
		sb.append(",");
		sb.append("\"nm\"").append(":")
				.append("\"" + JSONObject.escape(name) + "\"");
		sb.append(",");
		sb.append("\"tp\"").append(":")
				.append("\"" + JSONObject.escape(type) + "\"");
		sb.append(",");
		sb.append("\"sz\"").append(":")
				.append("\"" + JSONObject.escape(size) + "\"");
		sb.append(",");
		sb.append("\"dt\"").append(":")
				.append("\"" + JSONObject.escape(date) + "\"");
		sb.append(",");
		sb.append("\"ic\"").append(":")
				.append("\"" + JSONObject.escape(icon) + "\"");
		sb.append(",");
		sb.append("\"url\"").append(":")
				.append("\"" + JSONObject.escape(url) + "\"");
		sb.append(",");
		// Escaping happens before quoting, so quotes or backslashes inside a value cannot break
		// the object's syntax.
		sb.append("\"ic_url\"").append(":")
				.append("\"" + JSONObject.escape(iconUrl) + "\"");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
