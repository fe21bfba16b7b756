/*
 * Turns one JSON description into an Element subclass, choosing the class from the object's
 * numeric type and subtype. Text types select among twelve text subclasses and image types among
 * seven image subclasses. Each chosen constructor receives the whole JsonObject and reads its own
 * fields from it. Null input, an unknown type or an unmatched subtype returns null, so callers
 * must check the result.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.model.element.BabyTextElement;
import com.tencent.qqpicshow.model.element.ChapterTextElement;
import com.tencent.qqpicshow.model.element.CloudTextElement;
import com.tencent.qqpicshow.model.element.CombinedPicElement;
import com.tencent.qqpicshow.model.element.DEmoticonElement;
import com.tencent.qqpicshow.model.element.DEmotionMaskElement;
import com.tencent.qqpicshow.model.element.DisentTextElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.model.element.EventTextElement;
import com.tencent.qqpicshow.model.element.ImageElement;
import com.tencent.qqpicshow.model.element.LbsTextElement;
import com.tencent.qqpicshow.model.element.MultilineTextElement;
import com.tencent.qqpicshow.model.element.PointerImageElement;
import com.tencent.qqpicshow.model.element.SmileImageElement;
import com.tencent.qqpicshow.model.element.TempTextElement;
import com.tencent.qqpicshow.model.element.TextElement;
import com.tencent.qqpicshow.model.element.TimeTextElement;
import com.tencent.qqpicshow.model.element.TipsTextElement;
import com.tencent.qqpicshow.model.element.WeatherImageElement;
import com.tencent.qqpicshow.model.element.WeatherTextElement;

public class ElementFactory {

    /**
     * Package-private, so only classes in this package can build elements through it.
     */
    static Element createElement(JsonElement dataElement) {

        Element e = null;

        if (dataElement != null) {

            // Gson throws IllegalStateException here if the element is not a JSON object.
            JsonObject j = dataElement.getAsJsonObject();

            // Both the type and subtype keys must be present; a missing key makes get return null,
            // and getAsInt then fails.
            int type = j.get("type").getAsInt();
            int subType = j.get("subtype").getAsInt();

            switch (type) {
                // text elements
                case Element.ELEMENT_TYPE_TXT:
                    // Subtype constants are shared between the text and image branches, so one
                    // subtype value maps to different classes depending on type; e.g.
                    // ELEMENT_SUBTYPE_WEATHER gives WeatherTextElement under the text type and
                    // WeatherImageElement under the image type.
                    switch (subType) {
                        case Element.ELEMENT_SUBTYPE_NORMAL:
                            e = new TextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_TEMP:
                            e = new TempTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_TIME:
                            e = new TimeTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_DISENT:
                            e = new DisentTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_BABY:
                            e = new BabyTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_CLOUD:
                            e = new CloudTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_WEATHER:
                            e = new WeatherTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_LBS:
                            e = new LbsTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_CHAPTER:
                            e = new ChapterTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_EVENT:
                            e = new EventTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_MULTILINE:
                            e = new MultilineTextElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_TIPS:
                            e =new TipsTextElement(j);
                            break;
                    }
                    // Without this break the text branch would fall into the image switch, and a
                    // matching subtype such as NORMAL would replace the TextElement with an
                    // ImageElement.
                    break;

                // image elements
                case Element.ELEMENT_TYPE_IMG:
                    switch (subType) {
                        case Element.ELEMENT_SUBTYPE_NORMAL:
                            e = new ImageElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_WEATHER:
                            e = new WeatherImageElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_POINTER:
                            e = new PointerImageElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_SMILE:
                            e = new SmileImageElement(j);
                            break;
                        // The dynamic emoticon and mask elements are built here; DEmotionInputArgs
                        // later casts an item's elements to these classes.
                        case Element.ELEMENT_SUBTYPE_DEMOTICON:
                            e = new DEmoticonElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_DEMOTIONMASK:
                            e = new DEmotionMaskElement(j);
                            break;
                        case Element.ELEMENT_SUBTYPE_COMBINEDPIC:
                            e = new CombinedPicElement(j);
                            break;
                    }

            }

        }

        // e is still null when no case matched.
        return e;

    }
}
