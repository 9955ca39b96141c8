package com.jalleza.tcpplanview;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedList;

/**
 * The leaf elements of an XML message: their names and their texts, as two parallel lists in
 * message order. null for text that does not parse.
 */
class XMLUtils {
	static LinkedList<String> getTagStringList(String xml) {
		return getLeaves(xml, true);
	}

	static LinkedList<String> getValueStringList(String xml) {
		return getLeaves(xml, false);
	}

	private static LinkedList<String> getLeaves(String xml, boolean tags) {
		LinkedList<String> list = new LinkedList<String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String name = null;             // the open element that has no child yet
			StringBuilder text = new StringBuilder();
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
					text.setLength(0);
				} else if (event == XmlPullParser.TEXT && name != null) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					// only an element closed with no child element in between is a leaf
					if (name != null) list.add(tags ? name : text.toString().trim());
					name = null;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}
}
