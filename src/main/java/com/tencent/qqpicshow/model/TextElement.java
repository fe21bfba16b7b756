/*
 * Draws one text field of a picture template onto an Android Canvas, either as a single horizontal
 * line (straight or rotated by the inherited angle) or as a column of stacked characters,
 * shrinking the font when the text does not fit. The constructor reads font, colour, alignment,
 * limits and preset choices from JSON. The user's or preset choice is held in pretext by setData
 * or doAction, and adjust copies it or the first textlist entry into text before draw renders it.
 * Each draw path records the drawn bounds in the inherited tx, ty, tw and th fields.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.List;

public class TextElement extends Element {
    
    /**
     * Style bits are OR-ed together in fontstyle, e.g. 5 means bold plus underline, and draw tests
     * each bit separately.
     */
    public    static final int     TEXTELEMENT_STYLE_BOLD          = 1;
    public    static final int     TEXTELEMENT_STYLE_ITALIC        = 2;
    public    static final int     TEXTELEMENT_STYLE_UNDERLINE     = 4;
    /**
     * The draw code checks only CENTER and RIGHT, so any other align value is laid out as
     * left-aligned.
     */
    public    static final int     TEXTELEMENT_ALIGN_LEFT          = 0;
    public    static final int     TEXTELEMENT_ALIGN_CENTER        = 1;
    public    static final int     TEXTELEMENT_ALIGN_RIGHT          = 2;
    
    public    int              fontsize;
    public    int              fontstyle;
    public    int              color;
    public    int              align;
    /**
     * Character limit applied in draw; the constructor sets 20 when the JSON omits it, and a value
     * of 0 or less disables truncation.
     */
    public    int              maxnum;
    /**
     * Pixel limit along the text direction; 0 or less makes each draw path derive the limit from
     * the canvas instead.
     */
    public    int            maxlength;
    /**
     * 0 draws horizontally and 1 vertically; draw renders nothing for any other value.
     */
    public    int               orientation;
    /**
     * Preset texts offered as choices; adjust falls back to the first one when no text was
     * entered.
     */
    public    String[]               textlist;

    protected   String                   pretext;    //for preview, the text you have input, and maybe same as text.
    protected   String                   text;      //for make

    
    @Override
    public TextElement clone(){
        TextElement clone = (TextElement) super.clone();
        clone.fontsize = this.fontsize;
        clone.fontstyle = this.fontstyle;
        clone.color = this.color;
        clone.align = this.align;
        clone.maxnum = this.maxnum;
        clone.maxlength = this.maxlength;
        // The textlist array is shared by the original and the clone, not copied.
        clone.textlist = this.textlist;
        clone.orientation = this.orientation;
        if(this.pretext !=null)
            clone.pretext = this.pretext.substring(0);
        if(this.text !=null)
            clone.text = this.text.substring(0);
        return clone;
    }
    
    @Override
    public boolean hasAction() {
        if(textlist!=null)
        {
            // An action is offered when there is more than one preset and related is negative, or
            // when edit is set.
            return (textlist.length>1 && related<0) || edit? true:false;
        }
        return edit;
    }
    
    @Override
    public Object getData() {
        // Returns the preview text, which may be null after blank input.
        return pretext ;
    }

    @Override
    public String getActionName() {
        // Uses the element's own title when present, otherwise a generic label from the app's
        // resources.
        if(!Checker.isEmpty(title))
            return title;
        else
            return Configuration.getApplication().getString(R.string.actionname_txt);
    }

    @Override
    public List<String> getUrlList() {
        return null;
    }

    @Override
    public void doAction(int position) {
        // Out-of-range positions are ignored; a valid position selects that preset as if the user
        // typed it, with isUseTips false.
        if(textlist == null || textlist.length <= position || position < 0)
            return;
        setData(textlist[position], false);
    }
    
    @Override
    public void setData(Object data , boolean isUseTips) {        
        if(data instanceof String){
            // Non-string data is ignored. When behaviour is set and isUseTips is true the call
            // leaves pretext unchanged, and in both stored cases a whitespace-only string becomes
            // null.
            if(!behaviour)
            {
                //inner text, no display fill text
                pretext = (String)data;
                if(Checker.isEmpty(pretext.trim()))
                    pretext = null;
            }
            else if(!isUseTips){
                //attr user input text, if it's a blank string ,then set to null.
                pretext = (String)data;
                if(Checker.isEmpty(pretext.trim()))
                    pretext = null;
            }
        }
    }
    
    @Override
    public void adjust() {
        // Must run before draw, because draw renders text, not pretext; with no pretext and no
        // presets both stay null and draw returns false.
        if(pretext !=null)
            text = pretext;
        else{
            if(Checker.isEmpty(textlist))
            {
                pretext = text = null;
            }
            else
                pretext = text = textlist[0];
        }
    }

    public TextElement(JsonObject json)
    {
        super(json);
        // type and subtype are set before the null check, so even a null JSON yields a text
        // element with maxnum 0 and other fields 0.
        type = 0;
        subtype = 0;
        if(json == null)
        {
            return;
        }
        
        if(json.has("fontsize"))
        {
            fontsize = json.get("fontsize").getAsInt();
        }
        
        if(json.has("color"))
        {
            try
            {
                // A colour string that Color.parseColor rejects leaves colour 0, which is fully
                // transparent.
                color = Color.parseColor(json.get("color").getAsString());
            }catch(Exception e)
            {
                color = 0;
            }
        }
        
        if(json.has("align"))
        {
            align = json.get("align").getAsInt();
        }
        
        if(json.has("maxnum"))
        {
            maxnum = json.get("maxnum").getAsInt();
        }else{
            maxnum = 20;
        }
        
        if(json.has("maxlength"))
        {
            maxlength = json.get("maxlength").getAsInt();
        }
        
        if(json.has("textlist"))
        {
            JsonArray j = json.get("textlist").getAsJsonArray();
            // An empty textlist array leaves textlist null rather than a zero-length array.
            if(j!=null && j.size()>0)
            {
                textlist = new String[j.size()];
                for(int i = 0; i < textlist.length; i++)
                {
                    textlist[i] = j.get(i).getAsString();
                }
            }
        }
        
        if(json.has("orientation"))
        {
            orientation = json.get("orientation").getAsInt();
        }else{
            orientation = 0;
        }
    }
    
    @Override
    public boolean draw(Canvas canvas) {
        Paint paint = new Paint();      
        //# fontsize的默认值 = 1
        fontsize = getPositiveNum(fontsize, 1);
        paint.setColor(color);
        paint.setTextSize(fontsize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
                
        // Bold is faked by the Paint and italic by a horizontal skew, so no separate typeface is
        // needed.
        if((fontstyle & TEXTELEMENT_STYLE_BOLD)!=0)
            paint.setFakeBoldText(true);
                 
	    if((fontstyle & TEXTELEMENT_STYLE_ITALIC)!=0)	             
	        paint.setTextSkewX(-0.5f);

	    if((fontstyle & TEXTELEMENT_STYLE_UNDERLINE)!=0)             
	        paint.setUnderlineText(true);   
	    canvas.translate(0, 0);
	    boolean retVal = false;
	    if(text == null)
	        retVal = false;
	    else{
	    
	        // Keeps maxnum characters in all, the last being an ellipsis: maxnum 5 turns "abcdefg"
	        // into "abcd…", and the shortened string is stored back into text.
	        if(maxnum>0 &&((this.text.length())>maxnum)){
	            this.text=this.text.substring(0, maxnum-1)+"…";
	        }
	
	        // Only the horizontal path handles angle; the vertical path ignores it.
	        if(orientation == 0)
	            retVal = drawhorizontal(canvas, paint);
	        else if(orientation == 1)
	            retVal = drawvertical(canvas, paint);
	        else
	            return false;
	
	        // The frame is drawn only after a successful vertical or horizontal draw, and never
	        // for an unknown orientation.
	        drawFrame(canvas);
	        canvas.save();
	    }
        return retVal;
    }

    private boolean drawvertical(Canvas canvas, Paint paint) {
        // Each character takes one fontsize of height, so the column height is length times
        // fontsize.
        int imageheight = text.length() * fontsize;
        int needh = maxlength > 0 ? maxlength : canvas.getHeight() - y;
        int adjustfont = fontsize;
        if(needh< imageheight)
        {
            // Scales the font to fit the available height: 5 characters at 30 px give 150 px, so a
            // 100 px limit yields 30*100/150-1 = 19 px.
            adjustfont = fontsize * needh / imageheight - 1;
            paint.setTextSize(adjustfont);
            imageheight = text.length()*adjustfont;
        }
        tx = x;
        ty = y;
        // The recorded width stays the original fontsize even when the font was shrunk.
        tw = fontsize;
        th = imageheight;
        for(int i = 0; i < text.length(); i++)
        {
            // Character i is drawn with its baseline at y + (i+1) * font size, so the first glyph
            // sits just below y.
            canvas.drawText(text.substring(i,i+1), x, y + (i + 1)*adjustfont, paint);
        }
        return true;
    }
    
    // 有角度
    private boolean drawHorizontalAngle(Canvas canvas, Paint paint) {
        // Renders the text into a transparent bitmap sized to its measured width and font-metric
        // height, then rotates that bitmap rather than the canvas.
        int textlength = (int)paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int adjustX = 0;
        int adjustY = 2;
        float adjustHeight = Math.abs(fontMetrics.ascent);
        // Baseline as in the unrotated path; ty becomes the top of the line box because
        // fontMetrics.top is negative.
        int top = y + fontsize - (int)fontMetrics.descent + adjustY;
        int toHeight = (int)Math.ceil(fontMetrics.bottom-fontMetrics.top);
        
        tw = textlength;
        th = toHeight;
        ty = (int) (top + fontMetrics.top);    
        
        //创建一个透明图片并创建Canvas 
        Bitmap bmp = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888); 
        Canvas cavasTemp = new Canvas(bmp); 
        // Drawing at |ascent| puts the tallest glyphs flush with the bitmap's top edge.
        cavasTemp.drawText(text, adjustX, adjustHeight, paint); 
        Matrix matrix = new Matrix();
        
        //将临时图片旋转angle度
        float sx=1.0f;
        float sy=1.0f;
        matrix.postScale(sx, sy);
        // Negating angle turns the text counter-clockwise on screen for positive angles.
        matrix.postRotate(-angle);

        Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);  
        bmp.recycle();
        RectF oldRectF;
        // The unrotated box is placed relative to the anchor by alignment, e.g. centred text of
        // width 100 spans -50 to 50 before rotation.
        if( align == TEXTELEMENT_ALIGN_CENTER )
        {
            oldRectF = new RectF(- tw/2, 0, tw - tw/2, th);
        }
        else if( align == TEXTELEMENT_ALIGN_RIGHT )
        {
            oldRectF = new RectF(- tw, 0, 0, th);
        }
        else            //TEXTELEMENT_ALIGN_LEFT
        {
            oldRectF = new RectF(0, 0, tw, th);
        }
        RectF newRectF = new RectF();
        // mapRect gives the axis-aligned bounds of the rotated box; offsetting by (x, ty) places
        // it at the anchor, and these bounds become the drawn position.
        matrix.mapRect(newRectF, oldRectF);
        newRectF.offset(x, ty);
        
        tx = (int) newRectF.left;
        tw = (int) (newRectF.right - newRectF.left);
        ty = (int) newRectF.top;
        th = (int) (newRectF.bottom - newRectF.top);
        
        // processScale may return a new scaled bitmap and recycle the one passed in, so only its
        // return value may be used afterwards.
        dstbmp = processScale(canvas, dstbmp, newRectF);  
        if(dstbmp!=null)
        {
            canvas.drawBitmap(dstbmp, tx, ty, null);
            dstbmp.recycle();
        }
        TSLog.v("textlist:"+tx+","+ty+","+tw+","+th+".,"+text+",x,"+0 + ",y:"+top);            
        return true;
    }
    
    private boolean drawHorizontalAngle2(Canvas canvas, Paint paint) {
        int textWidth = (int)paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int bottom = y + fontsize - (int)fm.descent + 2;
        int targetY = bottom - y;
        // Converts degrees to radians, e.g. 90 becomes π/2.
        double rad = angle * 2 * Math.PI / 360.0;
        float x0 = (float)(x - Math.sin(-rad) * targetY);
        float y0 = (float)(bottom + Math.cos(-rad) * targetY);
        // Moves the start point back along the rotated baseline by half or all of the text width
        // for centre or right alignment.
        if( align == TEXTELEMENT_ALIGN_CENTER )
        {
            x0 = (float) (x0 - Math.cos(-rad) * textWidth/2);
            y0 = (float) (y0 + Math.sin(-rad) * textWidth/2);
        }
        else if( align == TEXTELEMENT_ALIGN_RIGHT )
        {
            x0 = (float)(x0 - Math.cos(-rad) * textWidth);
            y0 = (float)(y0 + Math.sin(-rad) * textWidth);
        }
        float x1 = (float)(x0 + Math.cos(-rad) * textWidth);
        float y1 = (float)(x0 + Math.sin(-rad) * textWidth);
        Path path = new Path(); 
         
        //放置一个画笔（隐形的）在左下角，然后每一个字向右移动画笔。  
        path.lineTo(x0, y0); 
        path.moveTo(x1, y1); 

        paint.setTextAlign(Paint.Align.LEFT);   //文字开始的位置为画笔的位置。   
        canvas.drawTextOnPath(text, path, 0, 0, paint);
        TSLog.v("textlist:"+tx+","+ty+","+tw+","+th+".,"+text+",x,"+0 + ",y:"+bottom);            
        return true;
    }
    
    private Bitmap processScale(Canvas canvas, Bitmap bmp, RectF newRectF)
    {
        Bitmap bmpTemp = bmp;
        // An unset limit is replaced by the canvas width and stored in the field, so later draws
        // reuse that value.
        if( maxlength <= 0 )
            maxlength = canvas.getWidth();
        int maxlength1 = maxlength;
        int centerX;
        int centerY;
        int width1;
        // Between 45° and 135° or between 225° and 315° the text runs mostly vertically, so the
        // limit is applied to height instead of width.
        if(
                (angle >= 45 && angle < 135) ||
                (angle >= 225 && angle < 315)
                )
        {
            centerY = (int) ((newRectF.top + newRectF.bottom)/2);
            if(align == TEXTELEMENT_ALIGN_CENTER)
            {
                // Keeps the box symmetric about its centre inside 0..maxlength: centre 40 with top
                // -10 gives a limit of 80 and ty 0.
                if(newRectF.top < 0)
                {
                    width1 = centerY*2;
                    ty = 0;
                }
                else if(newRectF.bottom > maxlength)
                {
                    width1 = (maxlength1 - centerY) * 2;
                    ty = centerY * 2 - maxlength1; 
                }
                else
                {
                    width1 = maxlength1;
                    ty = (int) newRectF.top;
                }
            }
            else if(align == TEXTELEMENT_ALIGN_RIGHT)
            {
                if(newRectF.top < 0)
                {
                    width1 = (int) newRectF.bottom;
                    ty = 0;
                }
                else
                {
                    width1 = maxlength1;
                    ty = (int) newRectF.top;
                }
            }
            else
            {
                ty = (int) newRectF.top;
                width1 = Math.min((int)(newRectF.bottom - newRectF.top), maxlength1);
            }
            // The limited side is capped and the other side follows the bitmap's aspect ratio.
            th = Math.min( width1,th );
            tw = th * bmp.getWidth() / bmp.getHeight();
            // The bitmap is only ever scaled down, never up.
            if(bmpTemp.getHeight() > width1)
            {
                bmpTemp = Bitmap.createScaledBitmap(bmp, tw, th, false);
                bmp.recycle();
            }
        }
        else
        {
            // Same clamping as above, applied to the horizontal extent and tx.
            centerX = (int) ((newRectF.right + newRectF.left)/2);
            if(align == TEXTELEMENT_ALIGN_CENTER)
            {
                if(newRectF.left < 0)
                {
                    width1 = centerX*2;
                    tx = 0;
                }
                else if(newRectF.right > maxlength)
                {
                    width1 = (maxlength1 - centerX) * 2;
                    tx = centerX * 2 - maxlength1;
                }
                else
                {
                    width1 = maxlength1;
                    tx = (int) newRectF.left;
                }
            }
            else if(align == TEXTELEMENT_ALIGN_RIGHT)
            {
                if(newRectF.left < 0f)
                {
                    width1 = (int) newRectF.right;
                    tx = 0;
                }
                else
                {
                    width1 = maxlength1;
                    tx = (int) newRectF.left;
                }
            }
            else
            {
                tx = (int) newRectF.left;
                width1 = Math.min((int)(newRectF.right - newRectF.left), maxlength1);
            }
            // For a 300×40 bitmap limited to 150 px, tw becomes 150 and th becomes 150*40/300 =
            // 20.
            tw = Math.min( width1,tw );
            th = tw * bmp.getHeight() / bmp.getWidth();
            if(bmpTemp.getWidth() > width1)
            {   
                bmpTemp  = Bitmap.createScaledBitmap(bmp, tw, th, false);            
                bmp.recycle();
            }
        }
        return bmpTemp;
    }
    
    /**
     * 无角度
     */
    private boolean drawHorizontalNoAngle(Canvas canvas, Paint paint) {
        int textlength = (int)paint.measureText(text);
                
        int left;
        // Computes the left edge from the anchor x by alignment; it is later clamped so text never
        // starts left of the canvas.
        if(align == TEXTELEMENT_ALIGN_CENTER)
        {
            left = x - textlength/2;
        }
        else if(align == TEXTELEMENT_ALIGN_RIGHT)
        {
            left = x - textlength;
        }
        else         //TEXTELEMENT_ALIGN_LEFT
        {
            left = x;
        }
        if(left < 0)
        {
            left = 0;
        }
        // Without maxlength the available width runs from left to the canvas edge, or for centred
        // and right text to where the text would end, capped at the canvas width.
        int needw = maxlength > 0 ? maxlength : 0;
        if(needw <= 0)
        {
            if(align == TEXTELEMENT_ALIGN_CENTER)
            {
                needw =  Math.min(canvas.getWidth(), x + textlength/2) - left;
            }
            else if(align == TEXTELEMENT_ALIGN_RIGHT)
            {
                needw = Math.min(canvas.getWidth(), x) - left;
            }
            else         //TEXTELEMENT_ALIGN_LEFT
            {
                needw = canvas.getWidth() - left;
            }
        }
        int adjustfont = fontsize;
        if(needw< textlength)
        {
            // Shrinks the font proportionally: 40 px text measuring 200 px in 100 px gives
            // 40*100/200-1 = 19 px, after which the left edge is recomputed for the new width.
            adjustfont = fontsize * needw / textlength - 1;
            paint.setTextSize(adjustfont);
            textlength = (int) paint.measureText(text);
            if(align == TEXTELEMENT_ALIGN_CENTER)
            {
                left = x - textlength/2;
            }
            else if(align == TEXTELEMENT_ALIGN_RIGHT)
            {
                left = x - textlength;
            }
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int adjustX = 0;
        int adjustY = 2;
        // The baseline offset uses the original fontsize even after shrinking, so the shrunken
        // line keeps the same baseline.
        int adjustHeight = fontsize;

        int top = y + adjustHeight - (int)fontMetrics.descent + adjustY;
	    if(left<0){
	        left=0;
	    }
	    
	    int toHeight = (int)Math.ceil(fontMetrics.bottom-fontMetrics.top);
	    // Records the drawn box; ty is the line top, because fontMetrics.top is negative.
	    tx = left;
	    tw = textlength;
	    th = toHeight;
	    ty = (int) (top + fontMetrics.top);
	    canvas.drawText(text, left + adjustX, top, paint);
	    TSLog.v("textlist:"+tx+","+ty+","+tw+","+th+".,"+text+",x,"+left + ",y:"+top);
	    return true;		
    }
	    
    
    private boolean drawhorizontal(Canvas canvas, Paint paint) {
        // Angles at or below 0.01° are treated as unrotated, which avoids the bitmap and rotate
        // path.
        if(angle>0.01)
        {
            drawHorizontalAngle(canvas, paint);
        }
        else
        {
            drawHorizontalNoAngle(canvas, paint);
        }
	    return true;
    }

    @Override
    public String toString()
    {
        // Lists the text-specific fields after the base description; textlist is not included.
        StringBuilder builder= new StringBuilder();
        builder.append(super.toString());
        builder.append(",[");
        builder.append("fontsize:").append(this.fontsize);
        builder.append(",fontstyle:").append(this.fontstyle);
        builder.append(",color:").append(this.color);
        builder.append(", align:").append(this.align);
        builder.append(",maxnum:").append(this.maxnum);
        builder.append(",maxlength:").append(this.maxlength);
        builder.append(",orientation:").append(this.orientation);
        builder.append(",pretext:").append(this.pretext==null?"null":this.pretext);
        builder.append(",text:").append(this.text==null?"null":this.text);
        builder.append("]");
        return builder.toString();
    }
    
    public int getMaxnum() {
        return maxnum;
    }
}
