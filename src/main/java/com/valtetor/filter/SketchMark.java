/*
 * Selects the FILTER_MARK shader program and leaves the CPU filter, GL setup and cleanup hooks
 * empty, so it uploads no extra textures.
 */
package com.valtetor.filter;

public class SketchMark extends BaseFilterTool {
    int[] sketchTextureID = new int[]{0};

    public SketchMark() {
        super("SketchMark");
        glsl_programID = new int[]{GLSLRender.FILTER_MARK};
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
