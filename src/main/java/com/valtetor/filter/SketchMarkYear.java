/*
 * GPU filter that samples one extra image: ApplyGLSLFilter decodes the resource given by
 * getGradResourceID into a texture on unit 1, and OnSetParameters binds the second sampler to unit
 * 1. ClearGLSL deletes that texture. ApplyGLSLFilter must run before OnSetParameters, because it
 * fills the sampler handle. The CPU filter methods are empty, so only the shader path changes
 * pixels.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class SketchMarkYear extends BaseFilterTool {

    int inputImageTexture2Handle;
    private int[] shareOldTextureID = {0};
    /**
     * Read only inside ApplyGLSLFilter, so a change through setGradResourceID takes effect at the
     * next ApplyGLSLFilter, after ClearGLSL has freed the old texture.
     */
    private int shareOldResourceID = R.raw.li;
    private int radius = 1;

    public SketchMarkYear() {
        super("SketchMarkYear");
        glsl_programID = new int[]{GLSLRender.FILTER_MARK_THOSE_YEAR};
    }

    @Override
    public void ApplyFilter(QImage inImage, QImage outImage) {

    }

    public void ApplyFilter(int[] inData, int[] outData, int width, int height) {

    }

    @Override
    public void ApplyFilterPhoto(QImage inImage, QImage outImage) {

    }


    @Override
    public void ClearGLSL() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glDeleteTextures(1, shareOldTextureID, 0);
        // Zeroing the id leaves no stale texture name for a later delete.
        shareOldTextureID[0] = 0;
    }

    @Override
    public void ApplyGLSLFilter() {

        // Looks up the sampler in the last program of mProgramIds, so the handle belongs to
        // whichever program is listed last.
        inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[mProgramIds.length - 1], "inputImageTexture2");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glGenTextures(1, shareOldTextureID, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shareOldTextureID[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final Bitmap sharedbitmap = FilterManager.decodeBitmap(getGradResourceID());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sharedbitmap, 0);
        sharedbitmap.recycle();
    }

    @Override
    public void OnSetParameters(int nID) {
        GLES20.glUniform1i(inputImageTexture2Handle, 1);
    }

    public int getGradResourceID() {
        return shareOldResourceID;
    }

    public void setGradResourceID(int nValue) {
        shareOldResourceID = nValue;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int nValue) {
        radius = nValue;
    }
}
