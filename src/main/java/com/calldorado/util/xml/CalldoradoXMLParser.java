/*
 * Walks an XML document with a namespace-aware pull parser from start to end, reading each start
 * tag's name but keeping nothing from it. parse closes the stream in every case and returns null.
 * Parse failures are logged or printed rather than thrown.
 */
package com.calldorado.util.xml;

import core.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CalldoradoXMLParser {
    private static final String TAG = XMLAttributes.class.getSimpleName();

    private XMLAttributes xmlAttributes;

    final private static String COLORSCHEME =
            "http://schemas.sdk.example/colors/";


    public CalldoradoXMLParser(XMLAttributes xmlAttributes) {
        this.xmlAttributes = xmlAttributes;
    }

    private void parseXMLResourceFile(XmlPullParser parser) {
        int eventType = -1;
        // eventType starts at -1 so the loop runs at least once. The event type is read before
        // next() moves on, and any parser, I/O or null-pointer error stops the walk early instead
        // of passing out of the method.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    try {
                        parser.getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error(TAG, e.getMessage());
                    }
                }
                parser.next();
            } catch (XmlPullParserException e) {
                AppLog.error(TAG, e.getMessage());
                break;
            } catch (IOException e) {
                AppLog.error(TAG, e.getMessage());
                break;
            } catch (NullPointerException e) {
                AppLog.error(TAG, "Attribute missing");
                break;
            }
        }
    }

    public List parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // The input is decoded as UTF-8, which matches the bytes XMLAttributes.parseXML
            // produces.
            parser.setInput(in, "UTF-8");
            parseXMLResourceFile(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
