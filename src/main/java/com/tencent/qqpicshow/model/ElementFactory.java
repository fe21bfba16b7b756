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
     * Picks the element class from the "type" and "subtype" pair. Null input or an unknown pair
     * returns null, so callers must check.
     */
    static Element createElement(JsonElement dataElement) {

        Element e = null;

        if (dataElement != null) {

            // Throws IllegalStateException if the JSON is not an object.
            JsonObject j = dataElement.getAsJsonObject();

            // Both "type" and "subtype" are required. A missing key makes get return null, and
            // getAsInt then throws.
            int type = j.get("type").getAsInt();
            int subType = j.get("subtype").getAsInt();

            // Type 0 selects text elements and type 1 selects image elements; any other type
            // yields null.
            switch (type) {
                // text elements
                case 0:
                    // Subtype codes are read per type. For example, 6 is weather text under type 0
                    // but weather image under type 1.
                    switch (subType) {
                        case 0:
                            e = new TextElement(j);
                            break;
                        case 4:
                            e = new TempTextElement(j);
                            break;
                        case 2:
                            e = new TimeTextElement(j);
                            break;
                        case 12:
                            e = new DisentTextElement(j);
                            break;
                        case 13:
                            e = new BabyTextElement(j);
                            break;
                        case 14:
                            e = new CloudTextElement(j);
                            break;
                        case 6:
                            e = new WeatherTextElement(j);
                            break;
                        case 1:
                            e = new LbsTextElement(j);
                            break;
                        case 10:
                            e = new ChapterTextElement(j);
                            break;
                        case 9:
                            e = new EventTextElement(j);
                            break;
                        case 15:
                            e = new MultilineTextElement(j);
                            break;
                        case 18:
                            e =new TipsTextElement(j);
                            break;
                    }
                    break;

                // image elements
                case 1:
                    switch (subType) {
                        case 0:
                            e = new ImageElement(j);
                            break;
                        case 6:
                            e = new WeatherImageElement(j);
                            break;
                        case 16:
                            e = new PointerImageElement(j);
                            break;
                        case 17:
                            e = new SmileImageElement(j);
                            break;
                        // Subtypes 19 and 20 build the elements that DEmotionInputArgs casts to
                        // DEmoticonElement and DEmotionMaskElement.
                        case 19:
                            e = new DEmoticonElement(j);
                            break;
                        case 20:
                            e = new DEmotionMaskElement(j);
                            break;
                        case 21:
                            e = new CombinedPicElement(j);
                            break;
                    }

            }

        }

        return e;

    }
}
