/*
 * Base class for drawable template elements such as text and images. The constructor reads the
 * common JSON fields, and subclasses add their own data and implement adjust, draw and actions.
 * draw implementations write the last drawn rectangle into tx, ty, tw and th. drawFrame outlines
 * it when check is set, and checkHotArea tests touches against it. Registered Action listeners are
 * called in order by execAction.
 */
package com.tencent.qqpicshow.model.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.model.Action;

import java.util.ArrayList;
import java.util.List;

public abstract class Element implements Cloneable{
	public static final int ELEMENT_TYPE_TXT=0;
	public static final int ELEMENT_TYPE_IMG=1;
	public static final int ELEMENT_TYPE_SPECIAL=2;
	public static final int ELEMENT_SUBTYPE_LBS=1;
	public static final int ELEMENT_SUBTYPE_TIME=2;
	public static final int ELEMENT_SUBTYPE_NORMAL=0;
	public static final int ELEMENT_SUBTYPE_TEMP=4;
	public static final int ELEMENT_SUBTYPE_DIGITAL=11;
	public static final int ELEMENT_SUBTYPE_DISENT=12;
	public static final int ELEMENT_SUBTYPE_WEATHER=6;
	public static final int ELEMENT_SUBTYPE_SOLOR=7;
	public static final int ELEMENT_SUBTYPE_FEST=8;
	public static final int ELEMENT_SUBTYPE_MULTILINE=15;
	public static final int ELEMENT_SUBTYPE_POINTER=16;
	public static final int ELEMENT_SUBTYPE_TIPS=18;
	public static final int ELEMENT_SUBTYPE_EVENT=9;
	public static final int ELEMENT_SUBTYPE_CHAPTER=10;
	public static final int ELEMENT_SUBTYPE_BABY=13;
	public static final int ELEMENT_SUBTYPE_CLOUD=14;
	public static final int ELEMENT_SUBTYPE_DEMOTICON=19;
	public static final int ELEMENT_SUBTYPE_DEMOTIONMASK=20;
	public static final int ELEMENT_SUBTYPE_SMILE=17;
    public static final int ELEMENT_SUBTYPE_COMBINEDPIC=21;

	public static final int ELEMENT_ACTION_TXT=1;
	public static final int ELEMENT_ACTION_IMG=2;
	public static final int ELEMENT_ACTION_LBS=3;
	public static final int ELEMENT_ACTION_DIGITAL=4;
	
	public int index;
	public int related=-1;
	public int type;
	public int subtype;
	/**
	 * x_ and y_ keep the JSON position; x and y hold the value used for drawing, which subclasses
	 * recompute from x_ and y_ times zoom on each draw.
	 */
	protected int x_;
	protected int x;
	protected int y_;
	protected int y;
	public float angle;
	public boolean edit;
	public String title;
	public static final int SubtypeWeight[]=			 {50,20, 0,0,0,0,0,0,0,30,			  50, 		50,													30,       30,       0, 50};

	/**
	 * When true, drawFrame outlines the element's last drawn rectangle.
	 */
	protected boolean check=false;
	protected boolean behaviour=false;
	/**
	 * Rectangle of the last draw in canvas pixels, set by subclass draw code and read by drawFrame
	 * and checkHotArea.
	 */
	protected int tx;
	protected int ty;
	protected int tw;
	protected int th;
	protected List<Action> actionList;
	
	public abstract void adjust();
	public abstract boolean draw(Canvas canvas,float zoom);
	public abstract void doAction(int index);
	public abstract boolean hasAction();
	public abstract void setData(Object obj,boolean isfirst);
	public abstract Object getData();
	public abstract String getActionName();
	public  abstract List<String> getUrlList();


	public void setBehaviour(Boolean bb) {
		this.behaviour =bb;
	}

	public Element(JsonObject datas){
		if(datas!=null){
			// index is read without a has check, so a JSON object without it fails here, since
			// Gson's get returns null for a missing key.
			this.index=datas.get("index").getAsInt();
			if(datas.has("related")){
				this.related=datas.get("related").getAsInt();
			}else{
				this.related=-1;
			}
			if(datas.has("x")){
				this.x=this.x_=datas.get("x").getAsInt();
			}
			if(datas.has("y")){
				this.y=this.y_=datas.get("y").getAsInt();
			}
			if(datas.has("angle")){
				this.angle=datas.get("angle").getAsFloat();
			}else{
				this.angle=0;
			}

			this.angle = this.angle % 360;
			// Maps any angle into [0, 360): -90 gives -90 then 270, and 450 gives 90.
			this.angle = (this.angle + 360) % 360;
			if (datas.has("edit"))
				this.edit = datas.get("edit").getAsInt() > 0 ? true : false;
			if(datas.has("related")){
				this.related=datas.get("related").getAsInt();
			}
			if(datas.has("title")){
				this.title=datas.get("title").getAsString();
			}
		}
	}
	public void confirmData(){
		//to be implemented by subclass
	}
	/**
	 * Clamps the rectangle to the canvas before drawing and writes the clamped values back, so
	 * later hit tests use the clamped area.
	 */
	protected void drawFrame(Canvas canvas){
		if(check){
			if(this.tx<0){
				this.tx=0;
			}
			if(this.ty<0){
				this.ty=0;
			}
			if(this.tx+this.tw>canvas.getWidth()){
				this.tw=canvas.getWidth()-this.tx;
			}
			if(this.ty+this.th>canvas.getHeight()){
				this.th=canvas.getHeight()-this.ty;
			}
			Paint paint=new Paint();
			paint.setColor(0xff53acd9);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(this.tx, this.ty, this.tx+this.tw, this.ty+this.th, paint);
		}
	}

	public boolean checkHotArea(int x, int y) {
		// Half-open bounds; elements whose hasAction returns false never report a hit.
		return hasAction() && x >= tx && x < tx + tw && y >= ty && y < ty + th;
	}

	public void addActionListener(Action action){
		if(this.actionList == null){
			this.actionList = new ArrayList<Action>();
		}
		this.actionList.add(action);
	}

	public void removeAllAction(){
		if(this.actionList != null){
			this.actionList.clear();
		}
	}

	/**
	 * Every registered listener receives the same index, in the order it was added.
	 */
	public void execAction(int i) {
		if (this.actionList != null) {
			for (int j = 0; j < this.actionList.size(); j++){
				this.actionList.get(j).doAction(i);
			}
		}
	}

	protected int getPositiveNum(int num,int default_num){
		return num>0 ? num : default_num;
	}

	public void setCheck(boolean b) {
		this.check = b;
	}

	@Override
	public Element clone() {
		Element my = null;
		try {
			my = (Element) super.clone();
			my.index = this.index;
			my.related = this.related;
			my.type = this.type;
			my.subtype = this.subtype;
			my.x = this.x;
			my.y = this.y;
			my.angle = this.angle;
			my.edit = this.edit;
			my.actionList = this.actionList;
		} catch (CloneNotSupportedException e) {

		}
		return my;
	}

	@Override
	public String toString() {
		return "[index:"+this.index+", relate:"+this.related+", type:"+this.type+",subtype:"+this.subtype+",x:"+this.x+", y:"+this.y+
				",angle:"+this.angle+",edit:"+this.edit+", tx:"+this.tx+",ty:"+this.ty+", tw:"+this.tw+",th:"+this.th+", check:"+this.check+
				"]";
	}
}
