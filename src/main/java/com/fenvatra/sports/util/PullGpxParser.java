/*
 * Reads and writes track points as XML through Android's pull parser and serializer. parse
 * collects one GpxBean per trkpt element, holding its lat and lon attribute strings, and ignores
 * all other elements. serialize writes beans back as trkpt elements under a books root.
 */
package com.fenvatra.sports.util;

import android.util.Xml;

import com.fenvatra.sports.entity.GpxBean;
import com.fenvatra.sports.entity.GpxParser;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullGpxParser implements GpxParser {

	@Override
	public List<GpxBean> parse(InputStream xml) throws Exception {
		List<GpxBean> books = null;
		GpxBean book = null;
		XmlPullParser parser = Xml.newPullParser();
		// Input is decoded as gb2312, while serialize writes UTF-8.
		parser.setInput(xml, "gb2312");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The list is created at the start of the document, so a document without trkpt
				// elements yields an empty list.
				books = new ArrayList<GpxBean>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("trkpt")) {
					book = new GpxBean();
					book.setLat(parser.getAttributeValue(null, "lat"));
					book.setLon(parser.getAttributeValue(null, "lon"));
				} 
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("trkpt")) {
					books.add(book);
					book = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return books;
	}

	@Override
	public String serialize(List<GpxBean> books) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "books");
		for (GpxBean book : books) {
			serializer.startTag("", "trkpt");
			// Null coordinates are left out rather than written as empty attributes.
			if (book.getLat() != null) {
				serializer.attribute("", "lat", book.getLat());
			}
			if (book.getLon() != null) {
				serializer.attribute("", "lon", book.getLon());
			}
			serializer.endTag("", "trkpt");
		}
		serializer.endTag("", "books");
		serializer.endDocument();
		return writer.toString();
	}
}
