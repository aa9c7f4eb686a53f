/*
 * Plain holder for one media link's extension, type and url strings.
 */
package app.podcast;

class MediaLink {

	public String extension = "";
	public String type = "";
	public String url = "";

	MediaLink(String extension, String type, String url) {
		this.extension = extension;
		this.type = type;
		this.url = url;
	}
}
