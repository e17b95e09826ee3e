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
		String[] parts = s.replace("&nbsp;", " ").split(";", -1);
		String text = "";
		for (int i = 0; i < parts.length; i++){
			int index = parts[i].lastIndexOf("&#");
			String part = parts[i];
			String num = index > -1 ? part.substring(index + 2) : "";
			if (num.matches("\\d+|[xX][0-9a-fA-F]+")){
				if (index > 0){
					text += part.substring(0, index);
					part = part.substring(index);
				}
				char c = (char)(num.matches("\\d+") ? Integer.parseInt(num) : Integer.parseInt(num.substring(1), 16));
				text += c;
			}else{
				text += parts[i] + (i < parts.length - 1 ? ";" : "");
			}
		}
		return text;
	}
}
