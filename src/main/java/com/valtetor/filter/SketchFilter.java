/*
 * Sketch-style GPU filter: ApplyGLSLFilter looks up two uniforms in the first shader program and
 * uploads a sketch image as a texture on unit 1. OnSetParameters then points the second sampler at
 * unit 1 and sends a grayscale colour matrix, and ClearGLSL deletes the texture. ApplyGLSLFilter
 * must run before OnSetParameters, because it fills the uniform handles. The CPU path hands both
 * images to a native routine.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class SketchFilter extends BaseFilterTool {

    /**
     * The matrix is passed untransposed, so it is read column-major. Multiplied by an RGBA vector,
     * it sets each of R, G and B to 0.299R + 0.587G + 0.114B and keeps alpha, so pure red becomes
     * 0.299 in all three.
     */
    float colorMat[] = {0.299f, 0.299f, 0.299f, 0.0f,
            0.587f, 0.587f, 0.587f, 0.0f,
            0.114f, 0.114f, 0.114f, 0.0f,
            0.000f, 0.000f, 0.000f, 1.0f};
    int[] sketchTextureID = new int[]{0};
    int filterColorMatHandle;
    int inputImageTexture2Handle;

    public SketchFilter() {
        super("SketchFilter");
        glsl_programID = new int[]{GLSLRender.FILTER_SHADER_SKETCH};
    }

    @Override
    public void ClearGLSL() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glDeleteTextures(1, sketchTextureID, 0);
        sketchTextureID[0] = 0;
    }

    @Override
    public void ApplyGLSLFilter() {
        filterColorMatHandle = GLES20.glGetUniformLocation(mProgramIds[0], "colorMat");
        inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[0], "inputImageTexture2");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glGenTextures(1, sketchTextureID, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sketchTextureID[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final Bitmap sketchbitmap = FilterManager.decodeBitmap(R.raw.sketch);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sketchbitmap, 0);
        sketchbitmap.recycle();
    }

    @Override
    public void OnSetParameters(int nID) {
        GLES20.glUniform1i(inputImageTexture2Handle, 1);
        GLES20.glUniformMatrix4fv(filterColorMatHandle, 1, false, colorMat, 0);
    }

    @Override
    public void ApplyFilter(QImage inImage, QImage outImage) {
        FilterAlgorithm.nativeLENS(inImage, outImage);
    }

}
