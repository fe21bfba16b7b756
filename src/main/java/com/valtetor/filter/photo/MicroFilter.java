/*
 * Wraps a BaseFilterTool as a photo Filter: process gives the output photo a fresh texture and
 * sets up native and filter GL state. It then renders the input texture into the output texture
 * and frees the filter's textures and native state, so each call rebuilds them.
 */
package com.valtetor.filter.photo;

import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.GLSLRender;

public class MicroFilter extends Filter {

    public BaseFilterTool filter_tool;

    public MicroFilter(BaseFilterTool base_filter) {
        mReplaced = true;
        mPriority = 10;
        filter_tool = base_filter;
        validate();
    }

    @Override
    public void process(Photo inPhoto, Photo outPhoto) {
        // Update OutPhoto Texture
        outPhoto.clear();
        outPhoto.setTexture(RendererUtils.createTexture());
        //opengl init
        GLSLRender.nativeRenderInit();
        filter_tool.ApplyGLSLFilter(false, false, false);
        filter_tool.OnDrawFrameGLSL();
        GLSLRender.nativeRenderTexture(inPhoto.texture(), inPhoto.width(), inPhoto.height(), outPhoto.texture());

        filter_tool.ClearGLSL();
        GLSLRender.nativeCleanUp();
    }
}
