package com.prirovia.bookcommon;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads xml/book.xml: the menu scene, the story pages and the info, OM and copyright pages.
 * Elements are named after the classes (list entries) and fields they fill, attributes after the
 * fields. Pixel positions and sizes are authored at the size of their scene or page and scaled to
 * the screen here, so BookActivity.screenWidth/screenHeight must be set first. Hit bounds of
 * buttons stay in authored units; the views scale those themselves.
 */
final class BookLoader
{
	/**
	 * Menu scene with its buttons; stays null when the file has no scene tag.
	 */
	SceneItem scene;
	/**
	 * BookPage objects in file order; each one's pageIndex equals its position in this list.
	 */
	ArrayList pages = new ArrayList();
	/**
	 * Each holds the last tag of that name read; a missing tag leaves it null.
	 */
	PageData info, om, copyright;

	/**
	 * Failure to open or parse becomes a RuntimeException, so callers get either a filled book or
	 * an exception.
	 */
	static BookLoader load(Context context)
	{
		BookLoader book = new BookLoader();
		XmlPullParser parser;
		InputStream inputstream;

		try
		{
			inputstream = context.getAssets().open("xml/book.xml");
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(inputstream, "UTF-8");
		}
		catch (XmlPullParserException xmlpullparserexception)
		{
			throw new RuntimeException("Cannot create parser");
		}
		catch (IOException ioexception)
		{
			throw new RuntimeException("Cannot open book file");
		}

		// Screen px per authored px in the current scene or page
		float sx = 1.0f;
		float sy = 1.0f;
		BookPage page = null;
		Element element = null;
		PageData data = null;
		TransformState transform = null;

		try
		{
			// Only START_TAG events do any work; text and end tags are skipped.
			for (int i = parser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = parser.next())
			{
				if (i != XmlPullParser.START_TAG)
					continue;

				String name = parser.getName();

				if (name.equals("scene"))
				{
					book.scene = new SceneItem();
					point(parser, "position", book.scene.position, 1.0f, 1.0f);
					// The scene's position attribute is its authored size: a 1024 px wide screen
					// and 480 authored give sx = 1024 / 480 ≈ 2.13.
					sx = BookActivity.screenWidth / book.scene.position.x;
					sy = BookActivity.screenHeight / book.scene.position.y;
				}
				else if (name.equals("ButtonSpec"))
				{
					ButtonSpec button = new ButtonSpec();
					book.scene.children.add(button);
					// valueOf throws IllegalArgumentException for an unknown action and
					// NullPointerException when it is absent, and neither is caught below.
					button.action = ButtonAction.valueOf(parser.getAttributeValue(null, "action"));
					button.label = parser.getAttributeValue(null, "label");
					button.text = text(parser, "text", button.text);
					// anchor is required; its two values are scaled to screen px.
					int[] anchor = numbers(parser, "anchor", sx, sy);
					button.anchor.set(anchor[0], anchor[1]);
					rect(parser, "bounds", button.bounds, 1.0f, 1.0f);
					// Falls back to the button's current easing name, so its default survives an
					// absent attribute.
					button.easing = Easing.valueOf(text(parser, "easing", button.easing.name()));
					button.scaleX = number(parser, "scaleX", 0.0f);
					button.scaleY = number(parser, "scaleY", 0.0f);
					// A following tween or transform tag now fills this button's tween.
					transform = button.tween;
				}
				else if (name.equals("tween") || name.equals("transform"))
				{
					// Needs a preceding ButtonSpec, Element, ItemDefinition, Effect or
					// PageElement; positions are scaled, scales are not, and absent attributes
					// keep their values.
					point(parser, "startPosition", transform.startPosition, sx, sy);
					point(parser, "endPosition", transform.endPosition, sx, sy);
					point(parser, "startScale", transform.startScale, 1.0f, 1.0f);
					point(parser, "endScale", transform.endScale, 1.0f, 1.0f);
					transform.delay = number(parser, "delay", transform.delay);
					transform.duration = number(parser, "duration", transform.duration);
				}
				else if (name.equals("BookPage"))
				{
					page = new BookPage();
					// Set before the add, so it is the zero-based page position.
					page.pageIndex = book.pages.size();
					book.pages.add(page);
					point(parser, "pageSize", page.pageSize, 1.0f, 1.0f);
					// origin is the page's screen scale (hint sizes and positions, caption outline)
					sx = page.origin.x = BookActivity.screenWidth / page.pageSize.x;
					sy = page.origin.y = BookActivity.screenHeight / page.pageSize.y;
					page.title = parser.getAttributeValue(null, "title");
					// Only the exact string true sets it; absent or any other value gives false.
					page.loaded = "true".equals(parser.getAttributeValue(null, "loaded"));
				}
				else if (name.equals("Element"))
				{
					element = new Element();
					// Zero-based position of this subpage in the page's element list.
					element.order = page.elements.size();
					element.media = page;
					page.addElement(element);
					transform = element.transform;
				}
				else if (name.equals("definition"))
				{
					// Fills the definition of the latest Element, so a definition tag must follow
					// its Element.
					ElementDefinition definition = element.definition;
					// narration, text delay (s), fade-in flag, caption size
					definition.soundName = text(parser, "soundName", definition.soundName);
					definition.duration = number(parser, "duration", 0.0f);
					definition.fadeDuration = number(parser, "fadeDuration", 0.0f);
					// Font sizes scale with the screen height only: 20 authored with sy 2.4
					// becomes 48.
					definition.fontSize = number(parser, "fontSize", 0.0f) * sy;

					// word timings in seconds
					String timings = parser.getAttributeValue(null, "timings");
					// Absent timings leave the list unchanged; a malformed number throws
					// NumberFormatException, which the catches below do not turn into a
					// RuntimeException.
					if (timings != null)
					{
						String parts[] = timings.split(",");
						for (int j = 0; j < parts.length; j++)
							definition.timings.add(Float.valueOf(parts[j]));
					}
				}
				else if (name.equals("wordRules"))
				{
					// one word rule: word,occurrence,sound[,first,last]
					element.definition.addWordRule(parser.getAttributeValue(null, "value"));
				}
				else if (name.equals("ItemDefinition"))
				{
					element.definition.addItem();
					// addItem appends, so the new item is the last in the list.
					ItemDefinition item = (ItemDefinition) element.definition.items.get(element.definition.items.size() - 1);
					item.isImage = "true".equals(parser.getAttributeValue(null, "isImage"));
					item.text = text(parser, "text", item.text);

					// text block
					item.style.fontName = parser.getAttributeValue(null, "fontName");
					item.highlightColor = text(parser, "highlightColor", item.highlightColor);
					item.fontSize = number(parser, "fontSize", 0.0f) * sy;
					item.horizontalScale = number(parser, "horizontalScale", 1.0f);
					item.alignment = text(parser, "alignment", "left");
					// frame x,y,w,h
					int[] frame = numbers(parser, "frame", sx, sy);
					// Without a frame attribute the item keeps its own default frame.
					if (frame != null)
						item.frame = frame;

					// image: corners in hotspot, placed at the subpage scale/offset it was authored at
					item.normalImage = parser.getAttributeValue(null, "normalImage");
					item.highlightImage = parser.getAttributeValue(null, "highlightImage");
					item.hotspot = new TransformState();
					item.scale = new PointF(1.0f, 1.0f);
					item.offset = new PointF();
					point(parser, "scale", item.scale, 1.0f, 1.0f);
					// The offset is converted to screen px, while the scale stays a plain factor.
					point(parser, "offset", item.offset, sx, sy);
					transform = item.hotspot;
				}
				else if (name.equals("Effect"))
				{
					Effect effect = element.addEffect();
					effect.name = parser.getAttributeValue(null, "name");
					effect.amount = number(parser, "amount", 0.0f);
					// The casts truncate, so 2.9 becomes 2.
					effect.repeatCount = (int) number(parser, "repeatCount", 0.0f);
					effect.frameCount = (int) number(parser, "frameCount", 0.0f);
					transform = effect.transform;
				}
				else if (name.equals("HotspotInfo"))
				{
					HotspotInfo hotspot = new HotspotInfo();
					page.hotspots.add(hotspot);
					rect(parser, "bounds", hotspot.bounds, sx, sy);
					hotspot.order = (int) number(parser, "order", 0.0f);
					// subpages where it is active, -1 = all
					String parts[] = parser.getAttributeValue(null, "children").split(",");
					for (int j = 0; j < parts.length; j++)
						hotspot.children.add(Integer.valueOf(parts[j]));
					// group: first member and size
					hotspot.groupStart = (int) number(parser, "groupStart", page.hotspots.size() - 1);
					hotspot.groupSize = (int) number(parser, "groupSize", 1.0f);
					hotspot.isTally = "true".equals(parser.getAttributeValue(null, "isTally"));
					hotspot.caption = parser.getAttributeValue(null, "caption");
					hotspot.matchText = parser.getAttributeValue(null, "matchText");
					hotspot.soundName = parser.getAttributeValue(null, "soundName");
				}
				else if (name.equals("layer"))
				{
					// A second layer tag on the same page replaces the first.
					page.layer = new SnowConfig();
					rect(parser, "bounds", page.layer.bounds, sx, sy);
					page.layer.count = number(parser, "count", 0.0f);
					page.layer.angle = number(parser, "angle", 0.0f);
					page.layer.angleSpread = number(parser, "angleSpread", 0.0f);
					// Speeds scale with the height, as font sizes do.
					page.layer.minSpeed = number(parser, "minSpeed", 0.0f) * sy;
					page.layer.maxSpeed = number(parser, "maxSpeed", 0.0f) * sy;
				}
				else if (name.equals("info") || name.equals("om") || name.equals("copyright"))
				{
					data = new PageData();
					if (name.equals("info"))
						book.info = data;
					else if (name.equals("om"))
						book.om = data;
					else
						book.copyright = data;
					// origin is this page's authored size, and the scale it sets also applies to
					// the PageElements that follow.
					point(parser, "origin", data.origin, 1.0f, 1.0f);
					sx = BookActivity.screenWidth / data.origin.x;
					sy = BookActivity.screenHeight / data.origin.y;
					point(parser, "audioCheckPos", data.audioCheckPos, sx, sy);
					point(parser, "voiceCheckPos", data.voiceCheckPos, sx, sy);
					rect(parser, "bounds", data.bounds, sx, sy);
					data.textColor = parser.getAttributeValue(null, "textColor");
					data.copyrightText = text(parser, "copyrightText", data.copyrightText);
					int[] area = numbers(parser, "copyrightArea", sx, sy);
					if (area != null)
						data.copyrightArea.set(area[0], area[1], area[2], area[3]);
				}
				else if (name.equals("PageElement"))
				{
					PageElement pageElement = new PageElement();
					data.elements.add(pageElement);
					pageElement.imageFile = parser.getAttributeValue(null, "imageFile");
					pageElement.overlayImageFile = text(parser, "overlayImageFile", pageElement.overlayImageFile);
					// size is required; without it numbers returns null.
					int[] size = numbers(parser, "size", sx, sy);
					pageElement.size.set(size[0], size[1]);
					rect(parser, "bounds", pageElement.bounds, 1.0f, 1.0f);
					pageElement.action = ButtonAction.valueOf(text(parser, "action", pageElement.action.name()));
					pageElement.url = text(parser, "url", pageElement.url);
					pageElement.text = text(parser, "text", pageElement.text);
					transform = pageElement.transform;
				}
			}

			inputstream.close();
		}
		catch (XmlPullParserException xmlpullparserexception)
		{
			throw new RuntimeException("Cannot parse book");
		}
		catch (IOException ioexception)
		{
			throw new RuntimeException("Cannot parse book");
		}

		return book;
	}

	/**
	 * An attribute that is present but empty comes back as the empty string, not the default.
	 */
	private static String text(XmlPullParser parser, String name, String value)
	{
		String attribute = parser.getAttributeValue(null, name);
		return attribute != null ? attribute : value;
	}

	/**
	 * A non-numeric value throws NumberFormatException.
	 */
	private static float number(XmlPullParser parser, String name, float value)
	{
		String attribute = parser.getAttributeValue(null, name);
		return attribute != null ? Float.parseFloat(attribute) : value;
	}

	/**
	 * A comma-separated list of x,y pairs, each x scaled by sx and each y by sy, rounded to px;
	 * null when absent.
	 */
	private static int[] numbers(XmlPullParser parser, String name, float sx, float sy)
	{
		String attribute = parser.getAttributeValue(null, name);
		if (attribute == null)
			return null;
		String parts[] = attribute.split(",");
		int values[] = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Math.round(Float.parseFloat(parts[i]) * (i % 2 == 0 ? sx : sy));
		return values;
	}

	/**
	 * Expects x,y; extra values are ignored, and an absent attribute leaves the point unchanged.
	 */
	private static void point(XmlPullParser parser, String name, PointF point, float sx, float sy)
	{
		String attribute = parser.getAttributeValue(null, name);
		if (attribute != null)
		{
			String parts[] = attribute.split(",");
			point.set(Float.parseFloat(parts[0]) * sx, Float.parseFloat(parts[1]) * sy);
		}
	}

	/** left,top,right,bottom */
	private static void rect(XmlPullParser parser, String name, Rect rect, float sx, float sy)
	{
		// Needs at least four values; an absent attribute leaves the rect unchanged.
		int[] values = numbers(parser, name, sx, sy);
		if (values != null)
			rect.set(values[0], values[1], values[2], values[3]);
	}
}
