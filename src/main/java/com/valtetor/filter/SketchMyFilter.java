/*
 * GPU filter driven by three images chosen per instance: the constructor stores three resource
 * ids, and ApplyGLSLFilter decodes each into its own texture on units 1, 2 and 3. OnSetParameters
 * binds the second, third and fourth samplers to those units, and ClearGLSL deletes all three
 * textures. ApplyGLSLFilter must run first, because it fills the uniform handles and the texture
 * ids. The CPU path hands both images to a native routine.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class SketchMyFilter extends BaseFilterTool {

    /**
     * Slot 0 holds the qbId image on unit 1, slot 1 holds the gdId image on unit 2, and slot 2
     * holds the bgId image on unit 3.
     */
    int[] sketchTextureID = new int[]{0, 0, 0};

    int tableId;
    int resourceQbId;
    int resourceBgId;

    int inputImageTexture2Handle;
    int inputImageTexture3Handle;
    int inputImageTexture4Handle;

    /**
     * showName goes to the base class; the three ids are resource ids that are decoded only when
     * ApplyGLSLFilter runs.
     */
    public SketchMyFilter(String showName, int gdId, int qbId, int bgId) {
        super(showName);
        tableId = gdId;
        resourceQbId = qbId;
        resourceBgId = bgId;
        glsl_programID = new int[]{GLSLRender.FILTER_MY_SKETCH};
    }

    @Override
    public void ApplyFilter(QImage inImage, QImage outImage) {
        FilterAlgorithm.nativeLENS(inImage, outImage);
    }


    @Override
    public void ClearGLSL() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // One call frees all three names, whichever unit is active; zeroing them marks them as
        // freed.
        GLES20.glDeleteTextures(3, sketchTextureID, 0);
        sketchTextureID[0] = 0;
        sketchTextureID[1] = 0;
        sketchTextureID[2] = 0;
    }

    @Override
    public void ApplyGLSLFilter() {
        inputImageTexture2Handle = GLES20.glGetUniformLocation(mProgramIds[0], "inputImageTexture2");
        inputImageTexture3Handle = GLES20.glGetUniformLocation(mProgramIds[0], "inputImageTexture3");
        inputImageTexture4Handle = GLES20.glGetUniformLocation(mProgramIds[0], "inputImageTexture4");

        // All three names are made at once. Each block below activates its unit before binding, so
        // each texture lands on unit 1, 2 or 3 and the parameters and upload apply to that
        // binding.
        GLES20.glGenTextures(3, sketchTextureID, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sketchTextureID[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final Bitmap sketchbitmap = FilterManager.decodeBitmap(resourceQbId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sketchbitmap, 0);
        sketchbitmap.recycle();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sketchTextureID[1]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The gdId image goes to unit 2, which OnSetParameters pairs with inputImageTexture3.
        final Bitmap lutbitmap = FilterManager.decodeBitmap(tableId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lutbitmap, 0);
        lutbitmap.recycle();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sketchTextureID[2]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final Bitmap maskbitmap = FilterManager.decodeBitmap(resourceBgId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, maskbitmap, 0);
        maskbitmap.recycle();
    }

    @Override
    public void OnSetParameters(int nID) {
        GLES20.glUniform1i(inputImageTexture2Handle, 1);
        GLES20.glUniform1i(inputImageTexture3Handle, 2);
        GLES20.glUniform1i(inputImageTexture4Handle, 3);
    }
}
