/*
 * Beauty shader filter that binds a gradient image as a second texture. On each GLSL setup the
 * base class calls ClearGLSL first, deleting the previous texture on unit 1. ApplyGLSLFilter then
 * looks up inputImageTexture2 on the last program and uploads the bitmap for gradResourceID to a
 * new texture on unit 1. OnSetParameters points that sampler at unit 1 on every frame. The CPU
 * apply methods do nothing, and radius is only stored.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class BeautyFilter extends BaseFilterTool {
	private int[] gradTextureID = new int[]{0};
    private int gradResourceID = R.raw.gradient;
    private int radius = 1;
	public BeautyFilter() {
		super("BeautyFilter");
		glsl_programID = new int[]{GLSLRender.FILTER_SHADER_BEAUTY};
	}
	

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
	}
	public void ApplyFilterPhoto(QImage src_image, QImage dst_image)
	{

	}
	public void ApplyFilter(int[] rgb_buffer, int[] filter_buffer, int width,
			int height) {
	}

	public int getGradResourceID() {
		return gradResourceID;
	}
	/**
	 * The new image is used only from the next GLSL setup, because the resource is read only in
	 * ApplyGLSLFilter.
	 */
	public void setGradResourceID(int gradResourceID) {
		this.gradResourceID = gradResourceID;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	@Override
	public void ClearGLSL(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, gradTextureID,0);
		// Resetting to 0 makes a repeated delete pass name 0, which GL ignores.
		gradTextureID[0] = 0;
	}
    int inputImageTexture2Handle;
	@Override
	public void ApplyGLSLFilter(){
		inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[mProgramIds.length-1], "inputImageTexture2");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);  
		GLES20.glGenTextures(1, gradTextureID,0);  
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gradTextureID[0]);       
		  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);  
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);  
		  
		Bitmap bitmap = FilterManager.decodeBitmap(getGradResourceID());  
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); 
		// The bitmap can be recycled right away because GL keeps its own copy of the pixels after
		// texImage2D.
		bitmap.recycle();
	}
	@Override
	public void OnSetParameters(int stamp){ 
		GLES20.glUniform1i(inputImageTexture2Handle, 1);
	}
 
}
