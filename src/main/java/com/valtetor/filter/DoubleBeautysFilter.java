/*
 * One portrait-beauty shader serving five looks chosen by an integer flag. After ClearGLSL deletes
 * the previous texture, ApplyGLSLFilter looks up the inputImageTexture2 and flag uniforms on the
 * last program. It then uploads the portraitbeauty image to a new texture on unit 1.
 * OnSetParameters makes that program current again and sets the sampler to unit 1 and flag to
 * mTypesFlag on every frame. The five factories differ only in name and flag, from 0 to 4.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class DoubleBeautysFilter extends BaseFilterTool {
	private int[] gradTextureID = new int[]{0};
	/**
	 * Sent as is to the shader's flag uniform; for example, createDepthWhiteningFilter gives 3.
	 */
	int mTypesFlag;

	public DoubleBeautysFilter(String des, int flag) {
		super(des);
		glsl_programID = new int[]{GLSLRender.FILTER_PORTRAIT_BEAUTY};
		mTypesFlag = flag;
	}
	/**
	 * No CPU path: this filter only produces output through GLSL.
	 */
	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {

	}
	@Override
	public void ClearGLSL(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, gradTextureID,0);
		gradTextureID[0] = 0;
	}
	int inputImageTexture2Handle;
	int mTypesFlagHandle;
	@Override
	public void OnSetParameters(int stamp){
		// Binds the program here too, so the uniform writes go to the program whose locations were
		// queried even if another program was made current.
		GLES20.glUseProgram(mProgramIds[mProgramIds.length - 1]);
		GLES20.glUniform1i(inputImageTexture2Handle, 1); 
		GLES20.glUniform1i(mTypesFlagHandle, mTypesFlag);
	}
	@Override
	public void ApplyGLSLFilter(){
		// Both locations come from the last program id, the same one bound in OnSetParameters.
		inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[mProgramIds.length-1], "inputImageTexture2");
		mTypesFlagHandle = GLES20.glGetUniformLocation(mProgramIds[mProgramIds.length-1], "flag");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glGenTextures(1, gradTextureID,0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gradTextureID[0]);       

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST); 
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);  

		// All five looks share this one image; only the flag changes the result.
		Bitmap bitmap = FilterManager.decodeBitmap(R.raw.portraitbeauty);  
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); 
		bitmap.recycle();
	}

	public static DoubleBeautysFilter createSmoothSkinFilter() {
		return new DoubleBeautysFilter("SmoothSkinFilter", 0);
	}

	public static DoubleBeautysFilter createFreshBeautyFilter() {
		return new DoubleBeautysFilter("FreshBeautyFilter", 1);
	}

	public static DoubleBeautysFilter createSweetPleasantFilter() {
		return new DoubleBeautysFilter("SweetPleasantFilter", 2);
	}

	public static DoubleBeautysFilter createDepthWhiteningFilter() {
		return new DoubleBeautysFilter("DepthWhiteningFilter", 3);
	}

	public static DoubleBeautysFilter createEclecticRedLipsFilter() {
		return new DoubleBeautysFilter("EclecticRedLipsFilter", 4);
	}
}
