/*
 * Keeps the app's single, static catalog of image filters and the state around it: a flat list of
 * every filter, the same filters grouped for display, and the user's ordered preferred subset.
 * InitializeTools must run first, because it sets the context, the SharedPreferences handle, the
 * database manager and the pass-through lens filter that every other method reads. The catalog is
 * rebuilt when the locale language changes, and the preferred list is rebuilt lazily from the
 * database whenever a dirty flag is set. Helpers also decode resource bitmaps, upload them as
 * OpenGL textures, and persist per-filter use counts and the last chosen filter.
 */
package com.valtetor.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

public class FilterManager {
	public static final int MOST_USE_FILTER_COUNT = 1;
	public static final int MOST_USE_FILTER_THRESHOLD = 5;

	/**
	 * Resolves a filter by name and falls back to the lens filter, so callers always get a filter
	 * back once InitializeTools has run. A null name, the lens name, an empty string or an unknown
	 * name all yield lensFilter; otherwise the first entry in filter_tools whose getName() matches
	 * is returned. Before initialization lensFilter is null, so a non-null name throws at the
	 * first check.
	 */
	public static BaseFilterTool getFilter(String filterName) {
		if (filterName == null || filterName.equals(lensFilter.getName())) {
			return lensFilter;
		}
		BaseFilterTool filterTool = null;
		if (filterName != null && filterName.length() > 0) {
			// Linear scan in registration order. Index 0 is lensFilter itself, which was already
			// handled above, so a match there returns the same object.
			for (int i = 0; i < filter_tools.size(); ++i) {
				filterTool = filter_tools.get(i);
				if (filterTool.getName().equals(filterName)) {
					return filterTool;
				}
			}
		}
		return lensFilter;
	}

	/**
	 * Bumps the in-memory use count and writes it straight to the "filter" preferences file. SP
	 * must already be set by InitializeTools. commit() writes synchronously on the calling thread.
	 */
	public static void addUseCount(BaseFilterTool filterTool) {
		filterTool.useCount++;
		SharedPreferences.Editor ed = SP.edit();
		// The stored count is keyed by GetDescription(), not getName(), so filters that return the
		// same description share one stored value.
		ed.putInt(filterTool.GetDescription(), filterTool.useCount);
		ed.commit();
	}

	/**
	 * Preferences file opened in InitializeTools; it holds LAST_FILTER and the use counts.
	 */
	static SharedPreferences SP;
	/**
	 * Dirty flag for the preferred list. It starts true so that the first updatePreferFilters call
	 * reads the database. Every method that changes preferences sets it again.
	 */
	static boolean mPreferFilterChanged = true;
	/**
	 * Set to true whenever the preferred set or its order is edited through setPreferFilter or
	 * resortPreferFilter.
	 */
	public static boolean mFilterAdded = false;

	/**
	 * Opens the raw resource through the context set by SetContext and passes the stream to
	 * FileEncryptUtils.decryptFile. The returned bytes are decoded as ARGB_8888. The stream is
	 * closed before decoding. A null byte array gives a null bitmap, and a decode failure gives
	 * BitmapFactory's null.
	 */
	public static Bitmap decodeBitmap(int res) {
		InputStream is = main_Context.getResources().openRawResource(res);
		byte[] buf = FileEncryptUtils.decryptFile(is);
		Util.closeSilently(is);

		if (buf == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
	}

	/**
	 * Same path as the single-argument overload, except that the caller picks the bitmap config
	 * used for decoding.
	 */
	public static Bitmap decodeBitmap(int res, Bitmap.Config config) {
		InputStream is = main_Context.getResources().openRawResource(res);
		byte[] buf = FileEncryptUtils.decryptFile(is);
		Util.closeSilently(is);

		if (buf == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
	}

	/**
	 * Turns a raw resource into a GL_TEXTURE_2D and returns its texture name, or 0 when the bitmap
	 * could not be produced. It must run on a thread with a current GLES context. The new texture
	 * is left bound to GL_TEXTURE_2D.
	 */
	public static int decodeBitmap2Texture(int res) {
		Bitmap bitmap = FilterManager.decodeBitmap(res);

		if (bitmap != null) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			// Nearest filtering with clamp-to-edge wrapping means no mipmaps are needed, so
			// texture dimensions that are not powers of two still sample correctly under GLES 2.0.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);

			// texImage2D copies the pixels into GL memory, which is why the bitmap can be recycled
			// right afterwards and the caller never sees it.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			return textures[0];
		}
		return 0;
	}

	/**
	 * The catalog split into display groups. Each filter in a group is the same object as the one
	 * held in filter_tools.
	 */
	private static Vector<FilterGroup> mFilterGroupList;

	/**
	 * Created in InitializeTools. updatePreferFilters treats null as "not initialized" and returns
	 * the cached list.
	 */
	static FilterDbManager mFilterDbManager;

	public static Vector<BaseFilterTool> getMostUseFilters() {
		return new Vector<>();
	}

	/**
	 * Builds filter_tools and mFilterGroupList from scratch, so any filter objects from an earlier
	 * build are dropped. It needs main_Context and lensFilter set beforehand. The order in which
	 * filters are appended here is the order of filter_tools, and on a freshly created database it
	 * is also the default preferred order.
	 */
	private static void intializeFilterList() {
		filter_tools = new Vector<BaseFilterTool>();
		// The lens filter always sits at index 0 of the flat list but belongs to no group.
		filter_tools.add(lensFilter);
		mFilterGroupList = new Vector<FilterGroup>();

		Resources res = main_Context.getResources();
		BaseFilterTool filter = null;
		FilterGroup group = null;

		// The lens label is read from resources here rather than when lensFilter is created, so
		// each rebuild picks up the current locale.
		lensFilter.label = main_Context.getResources().getString(
				R.string.filter_none);

		// Each group is added to mFilterGroupList before it is filled; the filters appended below
		// it land in that group.
		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_beauty);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = new BeautyFilter();
		filter.iconId = R.drawable.castle;
		filter.label = res.getString(R.string.filter_beauty_fresh);
		filter.filter_tag = "0005";
		filter.description = res.getString(R.string.filter_beauty_fresh_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		// The filter is added to the group before its fields are set. That works because the group
		// holds the same reference, so the order of these assignments does not matter.
		filter = DoubleBeautysFilter.createDepthWhiteningFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.depthwhitening;
		filter.filter_tag = "0032";
		filter.label = res.getString(R.string.filter_beauty_tender);
		filter.description = res.getString(R.string.filter_beauty_tender_des);
		filter.scene = res.getString(R.string.filter_scene6);
		filter_tools.add(filter);

		filter = DoubleBeautysFilter.createSmoothSkinFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.smoothskin;
		filter.filter_tag = "0033";
		filter.label = res.getString(R.string.filter_beauty_smoothskin);
		filter.description = res
				.getString(R.string.filter_beauty_smoothskin_des);
		filter.scene = res.getString(R.string.filter_scene6);
		filter_tools.add(filter);

		filter = DoubleBeautysFilter.createSweetPleasantFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.sweetpleasant;
		filter.filter_tag = "0034";
		filter.label = res.getString(R.string.filter_beauty_sweet);
		filter.description = res.getString(R.string.filter_beauty_sweet_des);
		filter.scene = res.getString(R.string.filter_scene6);
		filter_tools.add(filter);

		filter = DoubleBeautysFilter.createFreshBeautyFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.freshbeauty;
		filter.filter_tag = "0035";
		filter.label = res.getString(R.string.filter_beauty_smallfresh);
		filter.description = res
				.getString(R.string.filter_beauty_smallfresh_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = DoubleBeautysFilter.createEclecticRedLipsFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.eclecticredlips;
		filter.filter_tag = "0036";
		filter.label = res.getString(R.string.filter_beauty_lips);
		filter.description = res.getString(R.string.filter_beauty_lips_des);
		filter.scene = res.getString(R.string.filter_scene7);
		filter_tools.add(filter);

		filter = new FreshWhiteningFilter();
		filter.iconId = R.drawable.qingxin;
		filter.filter_tag = "0050";
		filter.label = res.getString(R.string.filter_beauty_freshwhitening);
		filter.description = res
				.getString(R.string.filter_beauty_freshwhitening_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = CommonFilter.createLittleSunShine();
		filter.iconId = R.drawable.yangguang;
		filter.label = res.getString(R.string.filter_beauty_sunshine);
		filter.filter_tag = "0051";
		filter.description = res.getString(R.string.filter_beauty_sunshine_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = CommonFilter.createNaturalBeautyFilter();
		filter.iconId = R.drawable.castle;
		// These entries use literal labels and descriptions instead of string resources, so they
		// do not change when the locale rebuild runs.
		filter.label = ("自然美肤");
		filter.filter_tag = "0005";
		filter.description = ("自然美肤");
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		// Constructed directly with a name string and three raw resource ids rather than through a
		// static factory.
		filter = new SketchMyFilter("SketchMyFilter_xs",
				R.raw.my_sketch_xs_table, R.raw.my_sketch_xs_qb,
				R.raw.my_sketch_xs);
		filter.iconId = R.drawable.castle;
		filter.label = ("写生素描");
		filter.filter_tag = "0005";
		filter.description = ("写生素描");
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = new SketchMyFilter("SketchMyFilter_gd",
				R.raw.my_sketch_gd_table, R.raw.my_sketch_gd_qb,
				R.raw.my_sketch_gd);
		filter.iconId = R.drawable.castle;
		filter.label = ("古典素描");
		filter.filter_tag = "0005";
		filter.description = ("古典素描");
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = FaceBeautyFilter.createFilter1();
		filter.iconId = R.drawable.castle;
		filter.label = ("天生丽质");
		filter.filter_tag = "0005";
		filter.description = ("天生丽质");
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = FaceBeautyFilter.createFilter4();
		filter.iconId = R.drawable.castle;
		filter.label = ("亮丽白瓷");
		filter.filter_tag = "0005";
		filter.description = ("亮丽白瓷");
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_portray);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = Curve2DFilter.CreateQQTonnychurch();
		filter.iconId = R.drawable.shishang;
		filter.label = res.getString(R.string.filter_portray_fashion);
		filter.filter_tag = "0052";
		filter.description = res.getString(R.string.filter_portray_fashion_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateAmaroFilter();
		filter.iconId = R.drawable.colin;
		filter.label = res.getString(R.string.filter_lomo_twilight);
		filter.filter_tag = "0006";
		filter.description = res.getString(R.string.filter_lomo_twilight_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateWeicoFilm();
		filter.iconId = R.drawable.danya;
		filter.label = res.getString(R.string.filter_portray_elegant);
		filter.filter_tag = "0053";
		filter.description = res.getString(R.string.filter_portray_elegant_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateTonnyTwoPass();
		filter.iconId = R.drawable.huanxiang;
		filter.label = res.getString(R.string.filter_portray_fantasy);
		filter.filter_tag = "0054";
		filter.description = res.getString(R.string.filter_portray_fantasy_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateTonnyNostalgic();
		filter.iconId = R.drawable.gudian;
		filter.label = res.getString(R.string.filter_portray_classical);
		filter.filter_tag = "0055";
		filter.description = res
				.getString(R.string.filter_portray_classical_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateWeicoSilver();
		filter.iconId = R.drawable.yinzhuang;
		filter.label = res.getString(R.string.filter_portray_blanketed);
		filter.filter_tag = "0056";
		filter.description = res
				.getString(R.string.filter_portray_blanketed_des);
		filter.scene = res.getString(R.string.filter_scene6);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		// Group LOMO
		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_lomo);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = DarkCornerCurveFilter.CreateLomoFilter();
		filter.iconId = R.drawable.junehou;
		filter.label = res.getString(R.string.filter_lomo_classic);
		filter.filter_tag = "0002";
		filter.description = res.getString(R.string.filter_lomo_classic_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateEarlybirdFilter();
		filter.iconId = R.drawable.susan;
		filter.label = res.getString(R.string.filter_lomo_summer);
		filter.filter_tag = "0003";
		filter.description = res.getString(R.string.filter_lomo_summer_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = DarkCornerCurveFilter.CreateProFilter();
		filter.iconId = R.drawable.moore;
		filter.label = res.getString(R.string.filter_lomo_full);
		filter.filter_tag = "0004";
		filter.description = res.getString(R.string.filter_lomo_full_des);
		filter.scene = res.getString(R.string.filter_scene2);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateRiseFilter();
		filter.iconId = R.drawable.finall;
		filter.label = res.getString(R.string.filter_lomo_commamour);
		filter.filter_tag = "0007";
		filter.description = res.getString(R.string.filter_lomo_commamour_des);
		filter.scene = res.getString(R.string.filter_scene4);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateNashvilleFilter();
		filter.iconId = R.drawable.mion;
		filter.label = res.getString(R.string.filter_lomo_talecolor);
		filter.filter_tag = "0008";
		filter.description = res.getString(R.string.filter_lomo_talecolor_des);
		filter.scene = res.getString(R.string.filter_scene4);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateValenciaFilter();
		filter.iconId = R.drawable.jinbao;
		filter.label = res.getString(R.string.filter_lomo_california);
		filter.filter_tag = "0010";
		filter.description = res
				.getString(R.string.filter_lomo_california_des);
		filter.scene = res.getString(R.string.filter_scene5);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		// classial
		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_classical);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = Curve2DFilter.CreateWeicoSun();
		filter.iconId = R.drawable.mingliang;
		filter.label = res.getString(R.string.filter_classical_brightness);
		filter.filter_tag = "0057";
		filter.description = res
				.getString(R.string.filter_classical_brightness_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateWeicoIndigo();
		filter.iconId = R.drawable.shenchen;
		filter.label = res.getString(R.string.filter_classical_deep);
		filter.filter_tag = "0058";
		filter.description = res.getString(R.string.filter_classical_deep_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateHefeFilter();
		filter.iconId = R.drawable.tim;
		filter.label = res.getString(R.string.filter_lomo_wheat);
		filter.filter_tag = "0009";
		filter.description = res.getString(R.string.filter_lomo_wheat_des);
		filter.scene = res.getString(R.string.filter_scene2);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = DarkCornerCurveFilter.CreateDianaFilter();
		filter.iconId = R.drawable.jerala;
		filter.label = res.getString(R.string.filter_color_mossgreen);
		filter.filter_tag = "0023";
		filter.description = res
				.getString(R.string.filter_color_mossgreen_des);
		filter.scene = res.getString(R.string.filter_scene3);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateWeicoViolet();
		filter.iconId = R.drawable.ziluolan;
		filter.label = res.getString(R.string.filter_classical_violet);
		filter.filter_tag = "0059";
		filter.description = res.getString(R.string.filter_classical_violet_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_fun);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		// In this group the filter is added to its group first and its fields are filled
		// afterwards, which is equivalent for the reason given above.
		filter = FunnyFilter.createFisheyeFilter();
		group.mFilterList.add(filter);
		filter.label = res.getString(R.string.filter_fun_fisheye);
		filter.iconId = R.drawable.fisheye;
		filter.filter_tag = "0037";
		filter.description = res.getString(R.string.filter_fun_fisheye_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createMirroVFilter();
		group.mFilterList.add(filter);
		filter.label = res.getString(R.string.filter_fun_mirrov);
		filter.iconId = R.drawable.mirrov;
		filter.filter_tag = "0038";
		filter.description = res.getString(R.string.filter_fun_mirrov_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createMirroHFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.mirroh;
		filter.label = res.getString(R.string.filter_fun_mirroh);
		filter.filter_tag = "0039";
		filter.description = res.getString(R.string.filter_fun_mirroh_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createFlexFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.flex;
		filter.label = res.getString(R.string.filter_fun_stretch);
		filter.filter_tag = "0040";
		filter.description = res.getString(R.string.filter_fun_stretch_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createTwirlFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.twirl;
		filter.label = res.getString(R.string.filter_fun_twist);
		filter.filter_tag = "0042";
		filter.description = res.getString(R.string.filter_fun_twist_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createKaleidoscopeFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.kaleidoscope;
		filter.label = res.getString(R.string.filter_fun_kaleidoscope);
		filter.filter_tag = "0043";
		filter.description = res
				.getString(R.string.filter_fun_kaleidoscope_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createTimechannelFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.timechannel;
		filter.label = res.getString(R.string.filter_fun_timechannel);
		filter.filter_tag = "0044";
		filter.description = res.getString(R.string.filter_fun_timechannel_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createXrayFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.xray;
		filter.label = res.getString(R.string.filter_fun_xray);
		filter.filter_tag = "0045";
		filter.description = res.getString(R.string.filter_fun_xray_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = FunnyFilter.createThermalimageFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.thermalimage;
		filter.label = res.getString(R.string.filter_fun_thermoinduction);
		filter.filter_tag = "0046";
		filter.description = res
				.getString(R.string.filter_fun_thermoinduction_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_paint);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = new PaintFilter();
		filter.iconId = R.drawable.chris;
		filter.label = res.getString(R.string.filter_paint_delicate);
		filter.filter_tag = "0028";
		filter.description = res.getString(R.string.filter_paint_delicate_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = new SketchMark();
		filter.iconId = R.drawable.nick;
		filter.label = res.getString(R.string.filter_paint_crayon);
		filter.filter_tag = "0029";
		filter.description = res.getString(R.string.filter_paint_crayon_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = new SketchMarkColor();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.steven;
		filter.label = res.getString(R.string.filter_paint_pastel);
		filter.filter_tag = "0030";
		filter.description = res.getString(R.string.filter_paint_pastel_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		filter = new SketchFilter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.ss;
		filter.label = res.getString(R.string.filter_paint_sketch);
		filter.filter_tag = "0031";
		filter.description = res.getString(R.string.filter_paint_sketch_des);
		filter.scene = res.getString(R.string.filter_scene1);
		filter_tools.add(filter);

		// Old Film
		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_old);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = DarkCornerCurveFilter.CreateAnselFilter();
		filter.iconId = R.drawable.zp;
		filter.label = res.getString(R.string.filter_old_vamelia);
		filter.filter_tag = "0011";
		filter.description = res.getString(R.string.filter_old_vamelia_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = DarkCornerCurveFilter.CreateInstantFilter();
		filter.iconId = R.drawable.livy;
		filter.label = res.getString(R.string.filter_old_instance);
		filter.filter_tag = "0012";
		filter.description = res.getString(R.string.filter_old_instance_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = new ShareFilm_1();
		filter.iconId = R.drawable.walker;
		filter.label = res.getString(R.string.filter_old_movie);
		filter.filter_tag = "0013";
		filter.description = res.getString(R.string.filter_old_movie_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateBrannanFilter();
		filter.iconId = R.drawable.amanda;
		filter.label = res.getString(R.string.filter_old_polaroid);
		filter.filter_tag = "0014";
		filter.description = res.getString(R.string.filter_old_polaroid_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateXproFilter();
		filter.iconId = R.drawable.shizhu;
		filter.label = res.getString(R.string.filter_old_classicpaper);
		filter.filter_tag = "0015";
		filter.description = res
				.getString(R.string.filter_old_classicpaper_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateLofiFilter();
		filter.iconId = R.drawable.theodre;
		filter.label = res.getString(R.string.filter_old_lowpaper);
		filter.filter_tag = "0016";
		filter.description = res.getString(R.string.filter_old_lowpaper_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateSutroFilter();
		filter.iconId = R.drawable.hisen;
		filter.label = res.getString(R.string.filter_old_resincoated);
		filter.filter_tag = "0017";
		filter.description = res
				.getString(R.string.filter_old_resincoated_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = new ShareLaplacian();
		filter.iconId = R.drawable.youdi;
		filter.label = res.getString(R.string.filter_old_plate);
		filter.filter_tag = "0018";
		filter.description = res.getString(R.string.filter_old_plate_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateWaldenFilter();
		filter.iconId = R.drawable.normanz;
		filter.label = res.getString(R.string.filter_old_deskmate);
		filter.filter_tag = "0019";
		filter.description = res.getString(R.string.filter_old_deskmate_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = DarkCornerCurveFilter.CreateCountryFilter();
		filter.iconId = R.drawable.teddyzhu;
		filter.label = res.getString(R.string.filter_old_native);
		filter.filter_tag = "0020";
		filter.description = res.getString(R.string.filter_old_native_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateWeicoMoment();
		filter.iconId = R.drawable.wangshi;
		filter.label = res.getString(R.string.filter_old_past);
		filter.filter_tag = "0060";
		filter.description = res.getString(R.string.filter_old_past_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = new SketchMarkYear();
		filter.iconId = R.drawable.will_bing;
		filter.label = res.getString(R.string.filter_old_beyond);
		filter.filter_tag = "0021";
		filter.description = res.getString(R.string.filter_old_beyond_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_black_white);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = Curve2DFilter.CreateWeicoBW();
		filter.iconId = R.drawable.heibai;
		filter.label = res.getString(R.string.filter_black_white_classical);
		filter.filter_tag = "0061";
		filter.description = res
				.getString(R.string.filter_black_white_classical_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateQQTonnybw();
		filter.iconId = R.drawable.qinxiheibai;
		filter.label = res.getString(R.string.filter_black_white_clear);
		filter.filter_tag = "0062";
		filter.description = res
				.getString(R.string.filter_black_white_clear_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = CommonFilter.createMicDryink();
		filter.iconId = R.drawable.ganmo;
		filter.label = res.getString(R.string.filter_black_white_dryink);
		filter.filter_tag = "0063";
		filter.description = res
				.getString(R.string.filter_black_white_dryink_des);
		filter.scene = res.getString(R.string.filter_scene1);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		group = new FilterGroup();
		group.mName = res.getString(R.string.filter_color);
		group.mFilterList = new Vector<BaseFilterTool>();
		mFilterGroupList.add(group);

		filter = Curve2DFilter.CreateHudsonFilter();
		filter.iconId = R.drawable.felix;
		filter.label = res.getString(R.string.filter_color_blue);
		filter.filter_tag = "0022";
		filter.description = res.getString(R.string.filter_color_blue_des);
		filter.scene = res.getString(R.string.filter_scene3);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = DarkCornerCurveFilter.CreateLakeFilter();
		filter.iconId = R.drawable.jason;
		filter.label = res.getString(R.string.filter_color_iceblue);
		filter.filter_tag = "0024";
		filter.description = res.getString(R.string.filter_color_iceblue_des);
		filter.scene = res.getString(R.string.filter_scene3);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateToasterFilter();
		filter.iconId = R.drawable.liang;
		filter.label = res.getString(R.string.filter_color_sunglow);
		filter.filter_tag = "0025";
		filter.description = res.getString(R.string.filter_color_sunglow_des);
		filter.scene = res.getString(R.string.filter_scene3);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.CreateKelvinFilter();
		filter.iconId = R.drawable.normanr;
		filter.label = res.getString(R.string.filter_color_yellow);
		filter.filter_tag = "0026";
		filter.description = res.getString(R.string.filter_color_yellow_des);
		filter.scene = res.getString(R.string.filter_scene3);
		group.mFilterList.add(filter);
		filter_tools.add(filter);

		filter = Curve2DFilter.Create1977Filter();
		group.mFilterList.add(filter);
		filter.iconId = R.drawable.bill;
		filter.label = res.getString(R.string.filter_color_babypink);
		filter.filter_tag = "0027";
		filter.description = res.getString(R.string.filter_color_babypink_des);
		filter.scene = res.getString(R.string.filter_scene3);
		filter_tools.add(filter);

		// This last filter goes into filter_tools only, not into any group. It can be found
		// through getFilter and GetFilterTools but not through getFilterGroupList. No icon or tag
		// is set here, and its description is empty.
		filter = Curve2DFilter.CreateFooDFilter();
		filter.label = res.getString(R.string.filter_food);
		filter.description = "";
		filter.scene = res.getString(R.string.filter_scene3);
		filter_tools.add(filter);

	}

	/**
	 * Entry point, and it must run before any other method. Order matters below: lensFilter must
	 * exist before the list build adds and labels it, SetContext must precede the build because
	 * resources come from main_Context, and SP must be set before updateDefaultFilter reads it.
	 * Example: after a build under "en", a second call under "en" returns at once, while a call
	 * under "zh" rebuilds everything with new filter objects.
	 */
	public static void InitializeTools(Context context) {
		// Already initialized: rebuild only when the locale language changed
		if (filter_tools != null && mFilterGroupList != null) {
			String language = context.getResources().getConfiguration().locale
					.getLanguage();
			// A null language never equals the stored one, so it always falls through to a
			// rebuild.
			if (language != null && language.equals(mLanguage)) {
				return;
			}
		}

		// A new lens filter replaces the old one on every rebuild, so references to the previous
		// instance held elsewhere are no longer the ones getFilter returns.
		lensFilter = new LensFilter();
		lensFilter.iconId = R.drawable.lomo_normal;
		lensFilter.filter_tag = "0001";

		mLanguage = context.getResources().getConfiguration().locale
				.getLanguage();
		mFilterDbManager = new FilterDbManager(context);
		SP = context.getSharedPreferences("filter", Context.MODE_PRIVATE);
		FilterManager.SetContext(context);
		intializeFilterList();

		prefer_filter_tools = new Vector<BaseFilterTool>();
		// Only on the run that created the database, every filter in registration order is seeded
		// into the preferred table, so a new install prefers everything. The flag is cleared so
		// that a later rebuild in the same process does not reseed.
		if (mFilterDbManager.firstCreateDb) {
			mFilterDbManager.firstCreateDb = false;
			Vector<BaseFilterTool> preferFilters = new Vector<BaseFilterTool>();
			for (int j = 0; j < filter_tools.size(); ++j) {
				preferFilters.add(filter_tools.get(j));
			}
			mFilterDbManager.setPreferFilters(preferFilters);
		}
		// Forced true because the filter objects are new after a rebuild: the cached preferred
		// list would otherwise still point at the old instances.
		mPreferFilterChanged = true;
		updatePreferFilters();

		// The native side is initialized before the default filter is restored, and it is
		// reinitialized on every rebuild.
		FilterManager.Initialize();
		FilterManager.updateDefaultFilter();
	}

	/**
	 * Restores the last used filter from preferences and writes its name straight back. A missing
	 * key reads as "", which resolves to lensFilter. A stored name that no longer matches any
	 * filter is therefore replaced with the lens name. Example: LAST_FILTER missing gives
	 * lensFilter, and the lens name is then saved under LAST_FILTER.
	 */
	public static BaseFilterTool updateDefaultFilter() {
		String lastFiltername = SP.getString("LAST_FILTER", "");

		default_tool = FilterManager.getFilter(lastFiltername);
		FilterManager.saveLastFilter(default_tool);
		return default_tool;
	}

	/**
	 * Updates the object's flag immediately and the database row by name, then marks the cached
	 * preferred list stale. The visible list changes only on the next updatePreferFilters call.
	 */
	public static void setPreferFilter(BaseFilterTool filter, boolean isPrefer) {
		filter.isPrefered = isPrefer;
		mFilterAdded = true;
		if (isPrefer) {
			mFilterDbManager.updatePreferFilter(filter);
		} else {
			mFilterDbManager.deletePreferFilter(filter.getName());
		}

		mPreferFilterChanged = true;
	}

	/**
	 * Makes the lens filter the last used filter, empties the preferred table, then re-adds every
	 * filter, including the lens, in registration order through setPreferFilter. As a side effect,
	 * each of those calls also sets mFilterAdded.
	 */
	public static void resetPreferFilter() {
		FilterManager.saveLastFilter(lensFilter);
		mPreferFilterChanged = true;
		mFilterDbManager.resetPreferFilterTable();

		for (int j = 0; j < filter_tools.size(); ++j) {
			FilterManager.setPreferFilter(filter_tools.get(j), true);
		}
	}

	/**
	 * Returns the preferred filters in database order, rebuilding only when the dirty flag is set.
	 * The array is indexed by database position, so the output follows that order rather than
	 * registration order. Database names that match no current filter leave null slots, which are
	 * skipped. Example: rows [A, X, B] where no filter is named X give tmp [A, null, B] and the
	 * result [A, B].
	 */
	public static Vector<BaseFilterTool> updatePreferFilters() {
		// Before initialization this returns the current prefer_filter_tools, which is still null
		// at that point.
		if (!mPreferFilterChanged || (mFilterDbManager == null)) {
			return prefer_filter_tools;
		}

		// The flag is cleared before reading, so a change flagged during the rebuild on another
		// thread could be lost.
		mPreferFilterChanged = false;
		ArrayList<FilterDbManager.PreferFilterItem> prefers = mFilterDbManager
				.getAllPreferFilters();
		BaseFilterTool[] tmpPrefers = new BaseFilterTool[prefers.size()];

		BaseFilterTool filter_tool = null;
		for (int i = 0; i < filter_tools.size(); i++) {
			filter_tool = filter_tools.get(i);
			// Every filter's isPrefered flag is reset first, so filters absent from the database
			// end up false.
			filter_tool.isPrefered = false;
			for (int j = 0; j < prefers.size(); ++j) {
				if (prefers.get(j).name.equals(filter_tool.getName())) {
					tmpPrefers[j] = filter_tool;
					filter_tool.isPrefered = true;
					// Each filter goes to the first row with its name. If the database holds the
					// same name twice, the later row stays null and is dropped.
					break;
				}
			}
		}

		prefer_filter_tools = new Vector<BaseFilterTool>(tmpPrefers.length);
		for (int i = 0; i < tmpPrefers.length; ++i) {
			if (tmpPrefers[i] != null)
				prefer_filter_tools.add(tmpPrefers[i]);
		}
		return prefer_filter_tools;
	}

	/**
	 * Persists the caller's order as the new preferred table and marks the cache stale. The new
	 * order takes effect on the next updatePreferFilters call.
	 */
	public static void resortPreferFilter(Vector<BaseFilterTool> filterList) {
		mFilterAdded = true;
		mPreferFilterChanged = true;
		mFilterDbManager.setPreferFilters(filterList);
	}

	/**
	 * Stores the filter's name under LAST_FILTER and also makes it the in-memory default. tool
	 * must be non-null.
	 */
	public static void saveLastFilter(BaseFilterTool tool) {
		SharedPreferences.Editor editor = SP.edit();
		editor.putString("LAST_FILTER", tool.getName());
		editor.commit();
		default_tool = tool;
	}

	/**
	 * The current default filter, kept in step with LAST_FILTER by saveLastFilter and
	 * updateDefaultFilter.
	 */
	public static BaseFilterTool default_tool;

	/**
	 * Shared context used for resources and bitmap decoding. InitializeTools sets it to the
	 * context passed in.
	 */
	public static void SetContext(Context context) {
		main_Context = context;
	}

	public static Context GetContext() {
		return main_Context;
	}

	/**
	 * Private, so native initialization happens only through InitializeTools.
	 */
	private static void Initialize() {
		FilterAlgorithm.nativeInitialize();
	}

	public static void UnInitialize() {
		FilterAlgorithm.nativeUnInitialize();
	}

	/**
	 * Returns the live vector, not a copy. It is null before InitializeTools and is replaced by a
	 * new vector on each rebuild.
	 */
	public static Vector<BaseFilterTool> GetFilterTools() {
		return filter_tools;
	}

	/**
	 * Also the live vector, replaced on each rebuild, so callers that keep it see the old groups
	 * after a language change.
	 */
	public static Vector<FilterGroup> getFilterGroupList() {
		return mFilterGroupList;
	}

	/**
	 * The flat catalog with lensFilter at index 0 followed by every registered filter, including
	 * the one that belongs to no group.
	 */
	static private Vector<BaseFilterTool> filter_tools = null;
	/**
	 * Locale language of the last build. The initial "" only matters once filter_tools exists, so
	 * the first call always builds.
	 */
	private static String mLanguage = "";
	private static Context main_Context;

	public static BaseFilterTool lensFilter;

	/**
	 * Result cache of updatePreferFilters, replaced with a new vector on each rebuild.
	 */
	public static Vector<BaseFilterTool> prefer_filter_tools = null;

	public static FilterComparator FILTERCOMPARATOR = new FilterComparator();

	/**
	 * Orders filters by descending useCount. Example: counts 7 and 3 give compare(7, 3) = 3 - 7 =
	 * -4, so the filter with 7 sorts first.
	 */
	public static class FilterComparator implements Comparator<BaseFilterTool> {
		@Override
		public int compare(BaseFilterTool object1, BaseFilterTool object2) {
			return object2.useCount - object1.useCount;
		}
	}

	/**
	 * Display group built in intializeFilterList, holding a localized name and the filters shown
	 * under it.
	 */
	public static class FilterGroup {
		public String mName;
		public Vector<BaseFilterTool> mFilterList;
		public int mIconId;
		public int mPosition; // 在所有组中的位置
	}
}
