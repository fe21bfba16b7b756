package com.tencent.qqpicshow.facedetector;

import android.graphics.PointF;
import android.graphics.Rect;

public class Face {	
	public static  final  int CENTER=0;// 图片中心 						 暂时没用	
	public static  final  int RIGHTBROW=1;//右眉中心
	public static  final  int LEFTBROW=2;//左眉中心
	public static  final  int LEFTEYE=3;//左眼
	public static  final  int RIGHTEYE=4;//右眼
	public static  final  int NOSE=5;//鼻子底部中心
	public static  final  int MOUTH=6;//嘴中心
	public static  final  int FOREHEAD=7;//hairline  MPEG没有									暂时没用	  

	// 脸颊	及额头垂点是空的 		暂时没用		
	public static  final  int EYECENTER=8;//眼睛中心									暂时没用	
	public static  final  int MUSTACHE=9;//胡子								
    public static final int POINTSCOUNT=10;   
	/**
	 * A 20 by 20 box at the origin until it is set.
	 */
	public    Rect rectFrame=new Rect(0,0,20,20);
	/**
	 * Indexed by the constants above, 0 to 9. The constructor fills every slot, so no entry is
	 * null.
	 */
	public    PointF[] points=new PointF[POINTSCOUNT];    

  	public Face() {
		super();	
	   	for(int i=0;i<POINTSCOUNT;i++)
		{
		    points[i]=new PointF();
		}

	} 
}
