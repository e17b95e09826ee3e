/*
 * Static string helpers for HTML-like text. They count the pieces a regex split yields, remove
 * every tag except ones starting with br or img, and turn &nbsp; and decimal &#N; references into
 * characters.
 */
package happy.util;

public class HtmlUtil {
	public static int countParts(String text, String regex) {
		String[] parts = text.split(regex);
		int count = parts.length;
		return count;
	}
	public static String stripTags(String html) {
		return html.replaceAll("<(?!br|img)[^>]+>", "").trim();
	}
	public static String decodeEntities(String s) {
		String[] parts = s.replace("&nbsp;", " ").split(";");
		String text = "";
		for (int i = 0; i < parts.length; i++){
			int index = parts[i].indexOf("&#");
			String part = parts[i];
			if (index > -1){
				if (index > 0){
					text += part.substring(0, index);
					part = part.substring(index);
				}
				char c = (char)Integer.parseInt(part.replace("&#", ""));
				text += c;
			}else{
				text += parts[i];
			}
		}
		return text;
	}
}
