/*
 * Holds one slot record whose string fields are kept exactly as set, typically URL-encoded, and
 * decoded on each read. The title is decoded and then handed to LocalizedString, which picks the
 * text to show. equals and hashCode work on the raw stored values, not the decoded ones.
 */
package com.cydelor.service.slot;

import com.melmemex.util.LocalizedString;

import java.net.URLDecoder;

public class Slot {

	private int code;

	private int flag;

	private String title;

	private String imgurl;

	private String weburl;

	private String description;

	private String country;

	private int version;


	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getWeburl() {
		// Decoding turns "+" into a space and %XX escapes into characters, so a stored "a%2Fb+c"
		// reads back as "a/b c".
		return URLDecoder.decode(weburl);
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getDescription(){
		return URLDecoder.decode(description);
	}

	public void setDescription(String desp) {
		description = desp;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCountry() {
		return URLDecoder.decode(country);
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getImageFileName(){
		String str = getImgurl();
		String[] subs = str.split("/");
		return subs[subs.length - 1];
	}

	public String getImgurl() {
		return URLDecoder.decode(imgurl);
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		// getTitle and getDefaultTitle parse the same decoded title and differ only in which
		// LocalizedString accessor they return.
		LocalizedString ls = new LocalizedString(URLDecoder.decode(title));
		return ls.getString();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDefaultTitle(){
		LocalizedString ls = new LocalizedString(URLDecoder.decode(title));
		return ls.getDefaultString();
	}

	@Override
	public boolean equals(Object o) {
		// Encoded strings are compared as stored, so two slots that decode to the same text but
		// were encoded differently are not equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Slot slot = (Slot) o;

		if (code != slot.code) return false;
		if (flag != slot.flag) return false;
		if (version != slot.version) return false;
		if (title != null ? !title.equals(slot.title) : slot.title != null) return false;
		if (imgurl != null ? !imgurl.equals(slot.imgurl) : slot.imgurl != null) return false;
		if (weburl != null ? !weburl.equals(slot.weburl) : slot.weburl != null) return false;
		if (description != null ? !description.equals(slot.description) : slot.description != null)
			return false;
		return country != null ? country.equals(slot.country) : slot.country == null;

	}

	@Override
	public int hashCode() {
		// Uses the same eight fields as equals, so equal slots give equal hash codes.
		int result = code;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + flag;
		result = 31 * result + (imgurl != null ? imgurl.hashCode() : 0);
		result = 31 * result + (weburl != null ? weburl.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (country != null ? country.hashCode() : 0);
		result = 31 * result + version;
		return result;
	}
}
