/*
 * Generic shader filter set up from a shader id and an optional lookup image resource. When
 * textureBmpId is positive, ApplyGLSLFilter finds inputImageTexture2 on the last program and
 * uploads that image to a fresh texture on unit 1. OnSetParameters then binds the sampler to unit
 * 1 on every frame. With 0, as in createMicDryink, no texture or sampler is set up. ClearGLSL runs
 * before each setup and deletes the previous texture.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class CommonFilter extends BaseFilterTool {

	private int[] gradTextureID = new int[]{0};
	/**
	 * Zero or less means the filter uses no second texture.
	 */
	private int mTextureBmpId=0;
	public CommonFilter(String name,int shaderId,int textureBmpId) {
		super(name);
		glsl_programID = new int[]{shaderId};
		mTextureBmpId = textureBmpId;
	}
	

	@Override
	public void ApplyFilter(QImage src_image, QImage dst_image) {
		
	}
	@Override
	public void ApplyFilterPhoto(QImage src_image, QImage dst_image)
	{

	}
	public void ApplyFilter(int[] rgb_buffer, int[] filter_buffer, int width,
							int height) {
	}
	
	@Override
	public void ClearGLSL(){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glDeleteTextures(1, gradTextureID,0);
		// Resetting to 0 means a later delete, for example when no texture was made, passes name
		// 0, which GL ignores.
		gradTextureID[0] = 0;
	}
    /**
     * Keeps its initial 0 when no image is loaded; glGetUniformLocation gives -1 when the shader
     * lacks the uniform.
     */
    int inputImageTexture2Handle = 0;
	@Override
	public void ApplyGLSLFilter(){
		if(mTextureBmpId>0) {
			inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[mProgramIds.length - 1], "inputImageTexture2");
			// Unit 1 must match the value 1 that OnSetParameters sends to the sampler.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glGenTextures(1, gradTextureID, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gradTextureID[0]);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			Bitmap bitmap = FilterManager.decodeBitmap(mTextureBmpId );
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	@Override
	public void OnSetParameters(int stamp){
		// No sampler is set when no texture was loaded or the uniform was not found.
		if(mTextureBmpId>0 && inputImageTexture2Handle>=0) {
			GLES20.glUniform1i(inputImageTexture2Handle, 1);
		}
	}

	//小阳光
	public static BaseFilterTool createLittleSunShine()
	{
		// Each factory pairs one shader constant with its image resource; the name is also the
		// equality key together with iconId.
		CommonFilter filter = new CommonFilter("LittleSunShine",GLSLRender.FILTER_LITTLE_SUN_SHINE,R.raw.yangguangwuyu);

		return filter;
	}

	public static BaseFilterTool createMicDryink()
	{
		CommonFilter filter = new CommonFilter("MicDryink",GLSLRender.FILTER_MIC_DRYINK,0);
		return filter;
	}

	//自然美颜
	public static BaseFilterTool createNaturalBeautyFilter()
	{
		CommonFilter filter = new CommonFilter("NaturalBeauty",GLSLRender.FILTER_NATURAL_BEAUTY,R.raw.m_ziran_curves);
		return filter;
	}
}
