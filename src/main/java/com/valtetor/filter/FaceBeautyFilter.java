/*
 * Face-beauty shader filter that combines two lookup images with brightness, saturation and
 * contrast factors. ApplyGLSLFilter reads five uniform locations from the first program id and
 * creates two textures. It uploads resourceId1 to unit 1 and resourceId2 to unit 2.
 * OnSetParameters binds that same program and sends the units and the three floats on every frame.
 * ClearGLSL deletes both textures before the next setup. getFilterList builds six presets once and
 * shares them.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class FaceBeautyFilter extends BaseFilterTool {

    int resourceId1,resourceId2;
	/**
	 * Sent unchanged to the brt, sat and con float uniforms on every frame; 1.0 is used for most
	 * presets.
	 */
	float brt,sat,con;
	/**
	 * Filled on the first getFilterList call; every later caller gets the same array and the same
	 * filter objects.
	 */
	static BaseFilterTool[] sFaceBeautyFilterList = null ;

	public FaceBeautyFilter(String name, int resourceId1, int resourceId2, float brt, float sat, float con, float size, float threshold) {
		super(name);
		label = name;
		this.resourceId1 = resourceId1;
		this.resourceId2 = resourceId2;
		this.brt = brt;
		this.sat = sat;
		this.con = con;

		glsl_programID = new int[]{GLSLRender .FILTER_FACEBEAUTY};
	}

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
	}
	/**
	 * Index 0 is bound on unit 1 for inputImageTexture2, and index 1 on unit 2 for
	 * inputImageTexture3.
	 */
	int[] sketchTextureID = new int[]{0,0};
	int brtHandle;
	int satHandle;
	int conHandle;
	int inputImageTexture2Handle,inputImageTexture3Handle;

	@Override
	public void ClearGLSL() {
		// Both names come from one glGenTextures call, so a zero first name is read as none held,
		// and the delete is skipped before the first setup.
		if(sketchTextureID[0]>0) {
			GLES20.glDeleteTextures(2, sketchTextureID, 0);
			sketchTextureID[0] = 0;
			sketchTextureID[1]=0;
		}
	}

	@Override
	public void ApplyGLSLFilter() {
		// Uses the first program id, while the base draw binds the last one; OnSetParameters binds
		// this first id again so these locations apply.
		inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[0], "inputImageTexture2");
		inputImageTexture3Handle = GLES20.glGetUniformLocation(mProgramIds[0], "inputImageTexture3");
		brtHandle = GLES20.glGetUniformLocation(mProgramIds[0], "brt");
		satHandle = GLES20.glGetUniformLocation(mProgramIds[0], "sat");
		conHandle = GLES20.glGetUniformLocation(mProgramIds[0], "con");
		// Both names are made at once, before either unit is selected; the units only decide where
		// each one is bound.
		GLES20.glGenTextures(2, sketchTextureID, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sketchTextureID[0]);       
		  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);  
	     
		Bitmap bitmap = FilterManager.decodeBitmap(resourceId1);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); 
		bitmap.recycle();

		// The texture parameters are set again because in GL they belong to each texture, not to
		// the active unit.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);    
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sketchTextureID[1]);       

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST); 
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);  

		bitmap = FilterManager.decodeBitmap(resourceId2);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); 
		bitmap.recycle();
	}

	@Override
	public void OnSetParameters(int stamp) {
		// Values 1 and 2 must match the units chosen in ApplyGLSLFilter, or the shader samples the
		// wrong images.
		GLES20.glUseProgram(mProgramIds[0]);
		GLES20.glUniform1i(inputImageTexture2Handle, 1);
		GLES20.glUniform1i(inputImageTexture3Handle, 2);
		GLES20.glUniform1f(brtHandle, brt);
		GLES20.glUniform1f(satHandle, sat);
		GLES20.glUniform1f(conHandle, con);
	}

	public static BaseFilterTool[] getFilterList() {

		// The check is not synchronized, so the list is built once only when the first calls do
		// not overlap.
		if(sFaceBeautyFilterList==null)
		{
			sFaceBeautyFilterList = new BaseFilterTool[6];
			sFaceBeautyFilterList[0] = createFilter1();
			sFaceBeautyFilterList[1] = createFilter2();
			sFaceBeautyFilterList[2] = createFilter3();
			sFaceBeautyFilterList[3] = createFilter4();
			sFaceBeautyFilterList[4] = createFilter5();
			sFaceBeautyFilterList[5] = createFilter6();
		}

		return sFaceBeautyFilterList;
	}

	/**
	 * The presets differ only in their images and three factors; for example, Filter2 keeps
	 * Filter1's images but raises contrast from 1.0 to 1.12.
	 */
	public static BaseFilterTool createFilter1() {

		FaceBeautyFilter filter = new FaceBeautyFilter("Filter1", R.raw.m_fb_curves_a,R.raw.m_fb_curves_0,1.0f,1.0f,1.0f,1.9f,0.125f);
		return filter;
	}

	public static BaseFilterTool createFilter2() {

		FaceBeautyFilter filter = new FaceBeautyFilter("Filter2", R.raw.m_fb_curves_a,R.raw.m_fb_curves_0,1.0f,1.0f,1.12f,1.9f,0.125f);
		return filter;
	}

	public static BaseFilterTool createFilter3() {

		FaceBeautyFilter filter = new FaceBeautyFilter("Filter3", R.raw.m_fb_curves_b,R.raw.m_fb_curves_0,1.0f,1.0f,1.0f,1.9f,0.125f);
		return filter;
	}

	public static BaseFilterTool createFilter4() {

		// Brightness goes up to 1.32 and saturation down to 0.78, with Filter1's images and
		// contrast.
		FaceBeautyFilter filter = new FaceBeautyFilter("Filter4", R.raw.m_fb_curves_a,R.raw.m_fb_curves_0,1.32f,0.78f,1.0f,1.9f,0.125f);
		return filter;
	}

	public static BaseFilterTool createFilter5() {

		// This preset and Filter6 swap the second image for their own curves, while Filter3 pairs
		// curves_b with curves_0.
		FaceBeautyFilter filter = new FaceBeautyFilter("Filter5", R.raw.m_fb_curves_b,R.raw.m_fb_curves_5,1.0f,1.0f,1.2f,1.9f,0.125f);
		return filter;
	}
	public static BaseFilterTool createFilter6() {

		// Darkest preset: brightness 0.82 with contrast 1.18.
		FaceBeautyFilter filter = new FaceBeautyFilter("Filter6", R.raw.m_fb_curves_b,R.raw.m_fb_curves_6,0.82f,1.0f,1.18f, 1.76f,0.125f);
		return filter;
	}
}
