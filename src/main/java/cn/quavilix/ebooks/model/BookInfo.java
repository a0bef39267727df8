/*
 * Holds one book's details as public strings and renders them as a compact JSON object with short
 * keys (id, tt, num, sd_pt, url); toString returns the same text.
 */
package cn.quavilix.ebooks.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class BookInfo implements JSONAware {

	public String bookId = "-1";
	public String title = "-1";
	public String count = "";
	public String url = "#";
	public String sdPath = "";

	@Override
	public final String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");
		// Each value is escaped and then quoted, so every member, including num, is a JSON string;
		// fields left unset emit their defaults, such as "-1" or "#".
		sb.append("\"id\"").append(":")
				.append("\"" + JSONObject.escape(bookId) + "\"");
		sb.append(",");
		sb.append("\"tt\"").append(":")
				.append("\"" + JSONObject.escape(title) + "\"");
		sb.append(",");
		sb.append("\"num\"").append(":")
				.append("\"" + JSONObject.escape(count) + "\"");
		sb.append(",");
		sb.append("\"sd_pt\"").append(":")
				.append("\"" + JSONObject.escape(sdPath) + "\"");
		sb.append(",");
		sb.append("\"url\"").append(":")
				.append("\"" + JSONObject.escape(url) + "\"");

		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return this.toJSONString();
	}
}
