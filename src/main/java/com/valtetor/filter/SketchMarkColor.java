/*
 * Selects the FILTER_MARK_COLOR shader program; its CPU filter, GL setup and cleanup hooks are
 * empty, so it makes no extra textures.
 */
package com.valtetor.filter;

public class SketchMarkColor extends BaseFilterTool {
    int[] sketchTextureID = new int[]{0};

    public SketchMarkColor() {
        super("SketchMarkColor");
        glsl_programID = new int[]{GLSLRender.FILTER_MARK_COLOR};
    }

    @Override
    public void ApplyFilter(QImage inImage, QImage outImage) {

    }

    @Override
    public void ClearGLSL() {
    }

    @Override
    public void ApplyGLSLFilter() {
    }
}
