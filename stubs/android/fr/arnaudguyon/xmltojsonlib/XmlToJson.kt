// Stand-in for XmlToJson (fr.arnaudguyon.xmltojsonlib, not served here): only the members the app calls. It converts
// for real, with Android's XmlPullParser: an element becomes a key of its parent's object, its attributes keys of
// its own object, its text "content" (or the value itself when it has neither attributes nor children), and an
// element name that repeats becomes an array.
package fr.arnaudguyon.xmltojsonlib

import android.util.Xml
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

class XmlToJson private constructor(private val xml: String) {
    class Builder(private val xml: String) {
        fun build() = XmlToJson(xml)
    }

    fun toJson(): JSONObject {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        val root = JSONObject()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) put(root, parser.name, element(parser))
        }
        return root
    }

    /** The element the parser stands on, read up to its end tag. */
    private fun element(parser: XmlPullParser): Any {
        val obj = JSONObject()
        for (i in 0 until parser.attributeCount) obj.put(parser.getAttributeName(i), parser.getAttributeValue(i))
        val text = StringBuilder()
        while (parser.next() != XmlPullParser.END_TAG) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> put(obj, parser.name, element(parser))
                XmlPullParser.TEXT -> text.append(parser.text)
            }
        }
        val content = text.toString().trim()
        if (obj.length() == 0) return content
        if (content.isNotEmpty()) obj.put("content", content)
        return obj
    }

    private fun put(obj: JSONObject, name: String, value: Any) {
        when (val old = obj.opt(name)) {
            null -> obj.put(name, value)
            is JSONArray -> old.put(value)
            else -> obj.put(name, JSONArray().put(old).put(value))
        }
    }
}
