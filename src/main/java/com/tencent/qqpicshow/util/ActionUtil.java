/*
 * Draws an Item's bitmap onto a horizontal strip cut from a base bitmap; the two methods share the
 * placement arithmetic but transform the item differently. Item sizes, posX and posY become bitmap
 * pixels by multiplying by the bitmap width and dividing by 600, and _baseH is rescaled by bitmap
 * width over _baseW. Each method rotates and scales the item, sizes a strip to fit the item or
 * _baseH, clamps the strip inside the bitmap, draws the item on it and returns the strip, or null
 * when an item bitmap is missing.
 */
package com.tencent.qqpicshow.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.tencent.qqpicshow.model.Item;
import com.tencent.snslib.statistics.TSLog;

public class ActionUtil
{
	/**
	 * 
	 * @param posY
	 *            实际数值
	 * @param _baseW
	 *            实际数值
	 * @param _baseH
	 *            实际数值
	 * @param scale
	 *            大小多少倍
	 */

	public static Bitmap buildAjustBitmap(Bitmap bitmap, Item item, int posX,
			int posY, int _baseW, int _baseH, float angle, float scale,boolean recycle)
	{
		if (bitmap == null)
		{
			return null;
		}

		int bitHi = bitmap.getHeight();
		int bitWi = bitmap.getWidth();
		int subItemHi = item.getHeight(1);
		int subItemWi = item.getWidth(1);
		// Item高，按bitmap原始宽度缩放
		int scaledItemHi = subItemHi * bitWi / 600;
		// Example: _baseW 600, _baseH 400 and bitmap width 1200 give _baseH 800; a _baseW of 0
		// throws ArithmeticException.
		_baseH = _baseH * bitWi / _baseW;// 底板高，按bitmap原始宽度缩放，便于计算

		// 获取Item
		Bitmap subItemBitmap = item.getBitmap(1, 1.0f);
		if (subItemBitmap == null)
		{
			return null;
		}
		else
		{
			// rotate 获取可旋转的
			if (angle != 0)
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(-angle);

				int w = subItemBitmap.getWidth();
				int h = subItemBitmap.getHeight();

				Bitmap rotatedBitmap = Bitmap.createBitmap(subItemBitmap, 0, 0, w, h,
						matrix, true);
				subItemBitmap.recycle();
				subItemBitmap = rotatedBitmap;
			}
			if (subItemBitmap == null)
			{
				return null;
			}
			else
			{
				if (Math.abs(scale - 1.0) > 0.01)
				{
					// scale to
					Bitmap tempBitmap = Bitmap.createScaledBitmap(subItemBitmap,
							(int) (subItemBitmap.getWidth() * scale),
							(int) (subItemBitmap.getHeight() * scale), true);
					// createScaledBitmap may return the same object when the size does not change,
					// so the source is recycled only when a distinct copy was made.
					if (tempBitmap != subItemBitmap)
						subItemBitmap.recycle();
					subItemBitmap = tempBitmap;

					if (subItemBitmap == null)
					{
						return null;
					}
					else
					{
						// 缩放后图目标大小
						subItemHi = subItemBitmap.getHeight();
						subItemWi = subItemBitmap.getWidth();
						scaledItemHi = subItemHi * bitWi / 600;
					}
				}
			}

		}

		int useHi = Math.max(scaledItemHi, _baseH);
		// Example: bitHi 1600, bitWi 1200, posY 50 and useHi 800 give 800 + 100 - 400 = 500 as the
		// strip top.
		int useY = bitHi / 2 + posY * bitWi / 600 - useHi / 2;
		
		// 是否居中
		boolean isY_Center = true;
		if(useY < 0)
		{
		    useY = 0;
        }
		
		// A strip running past the bottom is moved up to end at the bottom edge, and isY_Center
		// switches the item to the off-centre formula below.
		if(useY + useHi > bitHi)
		{
			useY = bitHi - useHi;
			isY_Center = false;
		}
		if(useY < 0) 
		{
			useY = 0;
			useHi = bitHi;
		}

		Bitmap Grap = Bitmap.createBitmap(bitmap, 0, useY, bitWi, useHi);

		// 把Item画在
		int itemX = (posX + 300 - subItemWi / 2) * bitWi / 600;
		int itemY = 0;
		// Reached only when the scaled item is taller than _baseH, since otherwise useHi is _baseH
		// or the smaller bitHi; the item then starts at the strip top.
		if (useHi > _baseH)
		{
			itemY = 0;// 靠上
		}
		else
		{
			if (isY_Center)
			{
				itemY = (_baseH - scaledItemHi) / 2;
			}
			else
			{
				itemY = (_baseH - (400 - posY + subItemHi / 2) * bitWi / 600);
			}
		}

		if (itemY < 0)
		{
			itemY = 0;
		}

		// 在 新建截图上绘图
		Canvas can = new Canvas(Grap);

		Bitmap tempBitmap = BitmapUtil.createScaledBitmap(subItemBitmap, subItemWi * bitWi / 600,
				subItemHi * bitWi / 600, true); // 根据底图宽度缩放
		if (tempBitmap != null)
		{
			can.drawBitmap(tempBitmap, itemX, itemY, null);

			subItemBitmap.recycle();
			// The caller's bitmap is recycled only when drawing happened and recycle is true.
			if(recycle)
				bitmap.recycle();

		}
		else
		{
			Grap = null;
		}
		return Grap;
	}
	/**
	 * 
	 * @param posY
	 *            实际数值
	 * @param _baseW
	 *            实际数值
	 * @param _baseH
	 *            实际数值
	 * @param scale
	 *            大小多少倍
	 */

	public static Bitmap buildAjustBitmap2(Bitmap bitmap, Item item, int posX,
			int posY, int _baseW, int _baseH, int angle, float scale,boolean recycle)
	{
		// 获取Item
		Bitmap subItemBitmap = item.getBitmap( 1, 1f );
		if (subItemBitmap == null)
		{
			return null;
		}
		int bitHi = bitmap.getHeight();
		int bitWi = bitmap.getWidth();
		int subItemHi = item.getHeight( 1 );
		int subItemWi = item.getWidth( 1 );
		int scaledItemHi = subItemHi * bitWi / 600;
		int scaledItemWi = subItemWi * bitWi / 600;
		_baseH = _baseH * bitWi / _baseW;// 底板高，按bitmap原始宽度缩放，便于计算
		Matrix matrix = new Matrix( );
		// Unlike buildAjustBitmap, this rotates by +angle and folds any scale into the same
		// matrix, so one new item bitmap is always made.
		matrix.postRotate( angle );

		if (Math.abs( scale - 1.0 ) < 0.01)
		{
			subItemBitmap = Bitmap.createBitmap( subItemBitmap, 0, 0,
					subItemBitmap.getWidth( ), subItemBitmap.getHeight( ),
					matrix, true );
		}
		else
		{
			matrix.postScale( scale, scale );
			subItemBitmap = Bitmap.createBitmap( subItemBitmap, 0, 0,
					subItemBitmap.getWidth( ), subItemBitmap.getHeight( ),
					matrix, true );
		}

		// 旋转缩放后的Item大小
		int newHi = subItemBitmap.getHeight( );
		int newWi = subItemBitmap.getWidth( );
		int scaledNewHi = newHi * bitWi / 600;

		int useHi = Math.max(scaledNewHi, _baseH);
		int useY = bitHi / 2 + posY * bitWi / 600 - useHi / 2;
        TSLog.e("coord: bitmapH:" + bitHi + ",bitmapW:" + bitWi + ",_itemH:" + subItemHi + ",_itemW:" + subItemWi + ",itemH:" + scaledItemHi + ",itemW:" + scaledItemWi + ",baseH:" + _baseH + ",h:" + useHi + "posY:" + posY +",_y:" + posY * bitWi / 600 + ",y:" + useY);

		// 是否居中
		boolean isY_Center = true;
		if(useY < 0)
		{
			useY = 0;
		}
		if(useY + useHi > bitHi)
		{
			useY = bitHi - useHi;
			isY_Center = false;
			TSLog.e("coord: bitmapH:" + bitHi + ",bitmapW:" + bitWi + ",_itemH:" + subItemHi + ",_itemW:" + subItemWi + ",itemH:" + scaledItemHi + ",itemW:" + scaledItemWi + ",baseH:" + _baseH + ",h:" + useHi + "posY:" + posY +",_y:" + posY * bitWi / 600 + ",y:" + useY);
		}
		if(useY < 0)
		{
			useY = 0;
			useHi = bitHi;
		}

		Bitmap Grap = Bitmap.createBitmap(bitmap, 0, useY, bitWi, useHi);

		// 把Item画在
		int itemX = (posX + 300 - newWi / 2) * bitWi / 600;
		int itemY = 0;
		if (useHi > _baseH)
		{
			itemY = 0;// 靠上
		}
		else
		{
			if (isY_Center)
			{
				itemY = (_baseH - scaledNewHi) / 2;
			}
			else
			{
				itemY = (_baseH - ((400 - posY) + newHi / 2) * bitWi / 600);
			}
		}

		if (itemY < 0)
		{
			itemY = 0;
		}

		// 在 新建截图上绘图
		Canvas can = new Canvas(Grap);

		Bitmap tempBitmap = BitmapUtil.createScaledBitmap(subItemBitmap, newWi * bitWi / 600,
				scaledNewHi, true); // 根据底图宽度缩放
		if (tempBitmap != null)
		{
			can.drawBitmap(tempBitmap, itemX, itemY, null);

			if(recycle)
				bitmap.recycle();

		}
		else
		{
			Grap = null;
		}
		return Grap;
	}

}
