package happy.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM and XPath wrapper. A document is loaded (load/parse from bytes or a stream, with or
 * without a charset), a node list is selected by an XPath (a relative path starts at the root
 * element), a cursor walks the list (next and its other names), and values of the node under the
 * cursor are read by name: its attribute of that name, else the text of its first child element
 * of that name, null when it has neither (getAttribute: ""); "." reads the node's own text.
 * build writes the flat chat XML that the readers select as //Log: one child element per name.
 */
public class XmlParser {

	private Document document;
	private NodeList nodes;
	private int index = -1;
	private Node current;

	// ---- loading ----

	/**
	 * Parses bytes in the charset their XML declaration names; bytes without a declaration are
	 * read as GB2312, the charset of the XML the servers send.
	 */
	public boolean load(byte[] data) {
		byte[] xml = trim(data);
		if (xml == null) {
			return false;
		}
		if (xml.length > 5 && new String(xml, 0, 5).equals("<?xml")) {
			return load(new InputSource(new ByteArrayInputStream(xml)));
		}
		return load(xml, "GB2312");
	}

	/** Parses bytes decoded with the given charset, whatever their declaration says. */
	public boolean load(byte[] data, String charset) {
		byte[] xml = trim(data);
		if (xml == null) {
			return false;
		}
		try {
			return load(new InputSource(new StringReader(new String(xml, charset))));
		} catch (Exception e) {
			return false;
		}
	}

	/** Reads the whole stream, closes it, and parses it with the given charset. */
	public boolean load(InputStream in, String charset) {
		if (in == null) {
			return false;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return load(out.toByteArray(), charset);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public boolean loadXml(byte[] data) {
		return load(data);
	}

	public boolean parse(byte[] data) {
		return load(data);
	}

	public boolean parse(InputStream in, String charset) {
		return load(in, charset);
	}

	public boolean parseWithCharset(byte[] data, String charset) {
		return load(data, charset);
	}

	private boolean load(InputSource source) {
		document = null;
		nodes = null;
		index = -1;
		current = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(null);
			document = builder.parse(source);
			return document.getDocumentElement() != null;
		} catch (Exception e) {
			document = null;
			return false;
		}
	}

	/**
	 * Socket buffers carry the XML followed by NUL padding; that padding and surrounding
	 * whitespace are not part of the document.
	 */
	private static byte[] trim(byte[] data) {
		if (data == null) {
			return null;
		}
		int start = 0;
		int end = data.length;
		while (end > start && (data[end - 1] == 0 || data[end - 1] <= ' ' && data[end - 1] >= 0)) {
			end--;
		}
		while (start < end && data[start] <= ' ' && data[start] >= 0) {
			start++;
		}
		if (start == end) {
			return null;
		}
		byte[] out = new byte[end - start];
		System.arraycopy(data, start, out, 0, out.length);
		return out;
	}

	// ---- selecting ----

	/** Selects the nodes the XPath finds and puts the cursor before the first; null when none. */
	public NodeList selectNodes(String path) {
		nodes = null;
		index = -1;
		current = null;
		if (document == null || path == null) {
			return null;
		}
		try {
			Object context = path.startsWith("/") ? document : document.getDocumentElement();
			NodeList found = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(path, context, XPathConstants.NODESET);
			if (found != null && found.getLength() > 0) {
				nodes = found;
			}
		} catch (Exception e) {
			nodes = null;
		}
		return nodes;
	}

	/** Same as selectNodes; true when at least one node was found. */
	public boolean selectNode(String path) {
		return selectNodes(path) != null;
	}

	public boolean selectPath(String path) {
		return selectNode(path);
	}

	public boolean selectNodeList(String path) {
		return selectNode(path);
	}

	public void select(String path) {
		selectNodes(path);
	}

	public void findElements(String path) {
		selectNodes(path);
	}

	// ---- walking ----

	/**
	 * With restart false, moves the cursor to the next selected node and returns it, or null past
	 * the last one. With restart true, puts the cursor back before the first node and returns null.
	 */
	public Node next(boolean restart) {
		if (restart) {
			index = -1;
			current = null;
			return null;
		}
		if (nodes == null || index + 1 >= nodes.getLength()) {
			current = null;
			index = nodes == null ? -1 : nodes.getLength();
			return null;
		}
		index++;
		current = nodes.item(index);
		return current;
	}

	public Node nextNode(boolean restart) {
		return next(restart);
	}

	public Node getNode(boolean restart) {
		return next(restart);
	}

	public Node queryNode(boolean restart) {
		return next(restart);
	}

	// ---- reading ----

	/** The named value of the node under the cursor, as the class comment says. */
	public String text(String name) {
		if (current == null || name == null) {
			return null;
		}
		if (".".equals(name)) {
			return current.getTextContent();
		}
		if (current instanceof Element && ((Element) current).hasAttribute(name)) {
			return ((Element) current).getAttribute(name);
		}
		for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return child.getTextContent();
			}
		}
		return null;
	}

	public String getValue(String name) {
		return text(name);
	}

	/** Like text, but "" rather than null when the node has no value of that name. */
	public String getAttribute(String name) {
		String value = text(name);
		return value == null ? "" : value;
	}

	public String getAttr(String name) {
		return getAttribute(name);
	}

	// ---- writing ----

	/** {@code <Log><names[0]>values[0]</names[0]>...</Log>} for the first count pairs. */
	public static String build(String[] names, String[] values, int count) {
		StringBuilder sb = new StringBuilder("<Log>");
		for (int i = 0; i < count; i++) {
			sb.append('<').append(names[i]).append('>');
			String v = values[i] == null ? "" : values[i];
			for (int k = 0; k < v.length(); k++) {
				char ch = v.charAt(k);
				switch (ch) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
				}
			}
			sb.append("</").append(names[i]).append('>');
		}
		return sb.append("</Log>").toString();
	}

	public static String buildXml(String[] names, String[] values, int count) {
		return build(names, values, count);
	}
}
