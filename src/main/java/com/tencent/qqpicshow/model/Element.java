/*
 * Base for template elements. The constructor reads common fields (index, position, angle, edit
 * flag, dependency, title) from JSON. Subclasses draw themselves and set tx/ty/tw/th, which
 * drawFrame outlines when check is set and which checkHotArea tests against taps. Registered
 * Action objects are run through execAction.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Element 基础元素模板，图片与文字元素的基类，负责解析Json数据，以及点击区域和元素边框的绘制
 */
public abstract class Element implements Cloneable
{
	public static final int ELEMENT_TYPE_TXT = 0;	//文字分组
	public static final int ELEMENT_TYPE_IMG = 1;	//图片分组
	public static final int ELEMENT_TYPE_SPECIAL = 2;	//特殊分组
	
	public static final int ELEMENT_ACTION_TXT = 1;	//文字Action
	public static final int ELEMENT_ACTION_IMG = 2;	//图片Action
	public static final int ELEMENT_ACTION_LBS = 3;	//LBS Action
	public static final int ELEMENT_ACTION_DIGITAL = 4;	//数字Action
	
	public static final int ELEMENT_SUBTYPE_NORMAL = 0;	//普通元素
	public static final int ELEMENT_SUBTYPE_LBS = 1;	//LBS元素
	public static final int ELEMENT_SUBTYPE_TIME = 2;	//时间/日期元素
	public static final int ELEMENT_SUBTYPE_TEMP = 4;	//气温元素
	public static final int ELEMENT_SUBTYPE_WEATHER = 6;	//天气元素
	public static final int ELEMENT_SUBTYPE_SOLOR = 7;	//农历元素
	public static final int ELEMENT_SUBTYPE_FEST = 8;	//节日元素
	public static final int ELEMENT_SUBTYPE_EVENT = 9;	//事件元素
	public static final int ELEMENT_SUBTYPE_CHAPTER = 10;	//今日一句元素
	public static final int ELEMENT_SUBTYPE_DIGITAL = 11;	//数字元素
	public static final int ELEMENT_SUBTYPE_DISENT = 12;	//倒计时元素
	public static final int ELEMENT_SUBTYPE_BABY = 13;	//宝宝记录元素
	public static final int ELEMENT_SUBTYPE_CLOUD = 14;	//云文字元素
	public static final int ELEMENT_SUBTYPE_MULTILINE = 15;	//多行文字元素
	public static final int ELEMENT_SUBTYPE_POINTER = 16;	//指针元素
	public static final int ELEMENT_SUBTYPE_SMILE = 17;	//口水元素
	public static final int ELEMENT_SUBTYPE_TIPS = 18;	//小贴士元素
	
	public static final int SubtypeWeight[] = {50, 20, 0, 0, 0 , 0, 0 , 0 , 0 , 30 , 50, 50, 30, 30, 0, 50};	//子类元素的加载比例权重表

	
	public int subtype;// 元素子类型
	public int x, y;//元素在Template中的绝对位置
	/**
	 * Tap rectangle; it is valid only after draw has run and may be clamped by drawFrame.
	 */
	protected int tx, ty, tw, th; //元素的点击区域，由draw绘图后刷新
	public int type = 0; //元素类型，0为文字类型，1为图片类型
	public int index;//元素下标
	public int related; //元素依赖，-1表示未设置
    public boolean edit; //元素是否允许编辑
    public float angle;//元素的旋转角度，(0-360)
    public String title; //元素的名字，Action的描述信息
    
    protected boolean behaviour = false;//行为标识
    protected List<Action> actionList;
	protected boolean check = false; //元素显示点击状态

	public Element(JsonObject data)
	{
		related = -1;
		if (data != null)
		{
			// "index" is read without a has check, so it must be present in the JSON.
			index = data.get("index").getAsInt();
			if (data.has("related"))
				related = data.get("related").getAsInt();
			else
				related = -1;
			if (data.has("x"))
				x = data.get("x").getAsInt();
			if (data.has("y"))
				y = data.get("y").getAsInt();
			if (data.has("angle"))
				angle = data.get("angle").getAsFloat();
			else
				angle = 0.0f;
			// The angle is normalised into [0, 360): -90 becomes 270 and 450 becomes 90.
			angle = (angle % 360 + 360) % 360;
			if (data.has("edit"))
				edit = data.get("edit").getAsInt() > 0 ? true : false;
			if (data.has("related"))
				related = data.get("related").getAsInt();
			if (data.has("title"))
				title = data.get("title").getAsString();
		}
	}

	/**
	 * 获取元素指定的资源地址列表
	 * 
	 * @return String地址列表
	 */
	public abstract List<String> getUrlList();
	
	
	/**
	 * 根据元素内容的不同状态来调整元素自身
	 */
	public abstract void  adjust();
	/**
	 * 绘制元素至对应canvas上
	 * @param canvas 虚拟画布
	 * @return 绘制成功是true，失败是false
	 */
	public abstract boolean draw(Canvas canvas);
	
	/**
	 * 解析用户数据至元素
	 * @param data 用户数据
	 */
	public abstract void setData(Object data, boolean dynamic);
	
	/**
	 * 获取用户对此元素所做的行为
	 * @return 行为数据
	 */
	public abstract Object getData();
	
	/**
	 * 返回元素的类型是否有Action
	 * @return 有返回true，无返回false
	 */
	public abstract boolean hasAction();
	
	/**
	 * 获取该元素的描述名称
	 * @return ActionName 描述名称
	 */
	public abstract String getActionName();

	/**
	 * 点击后采取的操作
	 * @param type 操作码
	 */
	public abstract void doAction(int type);
	
	public void setBehaviour(Boolean bool)
	{
		behaviour = bool;
	}
	
	/**
	 * 提交数据动作
	 */
	public void confirmData(){}		//子类有需要则重载

	/**
	 * 元素处于点击状态时，绘制边框至canvas虚拟画布
	 * @param canvas 画布
	 */
	protected void drawFrame(Canvas canvas)
	{
		if (check)
		{

			// The rectangle is clipped to the canvas; because the fields themselves change, the
			// clipped area is also what checkHotArea uses afterwards.
			if (tx < 0)
				tx = 0;
			if (ty < 0)
				ty = 0;
			if (tx + tw > canvas.getWidth())
				tw = canvas.getWidth() - tx;
			if (ty + th > canvas.getHeight())
				th = canvas.getHeight() - ty;
			Paint paint = new Paint();
			paint.setColor(0xff53ACD9);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);
			canvas.drawRect(tx, ty, tx + tw, ty + th, paint);
		}
	}

	/**
	 * 校检坐标是否在元素的点击区域内且元素有Action
	 * @param x 绝对X坐标
	 * @param y 绝对Y坐标
	 * @return true可作为点击区域，false不可作为点击区域
	 */
	public boolean checkHotArea(int x, int y)
	{
		if (!hasAction())
			return false;
		// Right and bottom edges are exclusive, so a point at tx+tw is outside the area.
		if (x >= this.tx && x < this.tx + this.tw && y >= this.ty && y < this.ty + this.th)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 添加用户行为监听器
	 * @param a
	 */
	public void addActionListener(Action a)
	{
		if(actionList == null)
			actionList = new ArrayList<Action>();
		actionList.add(a);
	}
	
	public void removeAllAction()
	{
		if(actionList != null)
			actionList.clear();
	}
	
	/**
	 * 执行模板用户行为方法
	 * 
	 * @param actionType 行为标识
	 */
	public void execAction(int actionType)
	{
		if(actionList != null)
		{
			// Listeners run in the order they were added.
			for(int i = 0; i < actionList.size(); ++i)
				actionList.get(i).doAction(actionType);
		}
	}
	
	/**
	 * 返回用于替换当前值的正数额
	 * @param num 原数据
	 * @param substitude 替代数据
	 * @return num为正时返回num，否则返回substitude
	 */
	protected int getPositiveNum(int num, int substitude)
	{
		return num>0?num:substitude;
	}

	/**
	 * 设置元素是否是点击区域状态
	 * @param check true 点击区域，false 非点击区域
	 */
	public void setCheck(boolean check)
	{
		this.check = check;
	}

	@Override
	public Element clone()
	{
		Element o = null;
		try
		{
			// super.clone copies every field shallowly, so the clone shares actionList with the
			// original. The catch returns null, but this class implements Cloneable.
			o = (Element)super.clone();
			o.index = index;
			o.related = related;
			o.type = type;
			o.subtype = subtype;
			o.x = x;
			o.y = y;
			o.angle = angle;
			o.edit = edit;
			o.actionList = actionList;
		}
		catch(CloneNotSupportedException e)
		{}
		return o;
	}

	@Override
	public String toString()
	{
		return "["+
				"index:" + index + ", "+
				"relate:" + related + ", "+
				"type:" + type + ","+
				"subtype:" + subtype + ","+
				"x:" + x + ", "+
				"y:" + y + ","+
				"angle:" + angle +","+
				"edit:" + edit + ", "+
				"tx:" + tx + ","+
				"ty:" + ty + ", "+
				"tw:" + tw + ","+
				"th:" + th + ", "+
				"check:" + check + 
				"]";
	}
}
