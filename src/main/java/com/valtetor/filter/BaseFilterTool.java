/*
 * Base class for image filters that run as GLSL shader programs. The public ApplyGLSLFilter first
 * calls ClearGLSL so a subclass can free textures from an earlier setup. It then passes
 * glsl_programID to GLSLRender.nativeUseFilter and stores the program ids reported back in
 * mProgramIds. Only when those ids are non-null does it call the protected ApplyGLSLFilter hook,
 * where subclasses look up uniforms and upload textures. OnDrawFrameGLSL then binds the last
 * program id and calls OnSetParameters on each frame.
 */
package com.valtetor.filter;

import android.graphics.Canvas;
import android.opengl.GLES20;

abstract public class BaseFilterTool {
	public String label = "";
	private String name = "";
	public int iconId;
	public int useCount;
	public String filter_tag = "";
	public boolean isPrefered;
	/**
	 * Shader ids handed to the native renderer; the constructor makes a one-slot array and
	 * subclasses replace it with their own id.
	 */
	int[] glsl_programID;
	public String group = "";
	public String description = "";
	public String scene = "";
	/**
	 * Set on every GLSL setup; null skips both the subclass hook and the per-frame drawing.
	 */
	int[] mProgramIds;
    public BaseFilterTool(String name)
    {
    	this.name = name;
    	glsl_programID = new int[1];
    	useCount = 0;
    }
    
    @Override
    public boolean equals(Object filter)
    {
    	if (filter == this)
    		return true;
    	
    	if (filter == null || !(filter instanceof BaseFilterTool))
    		return false;
    	
    	BaseFilterTool t=(BaseFilterTool)filter;
    	
    	// Equality uses name and iconId only, so two filters with the same name and icon count as
    	// equal even if other fields differ.
    	if(this.name.equals(t.name) && this.iconId==t.iconId)
    		return true;
    	else 
    		return false;
    }
    
    public String getName()
    {
    	return this.name;
    }
    /**
     * 标签
     */
    protected Object tag;
    public void SetTag(Object _tag){
    	tag = _tag;
    }
    public Object GetTag(){
    	return tag;
    }
    
    public String GetDescription()
    {
    	return label;
    }
	abstract public void ApplyFilter(QImage src_image, QImage dst_image);
	public void ApplyFilterPhoto(QImage src_image, QImage dst_image)
	{
		ApplyFilter(src_image,dst_image);
	}
	
	public void ClearGLSL(){
		
	}
	
	public void ApplyGLSLFilter(boolean isSurfaceTexture, boolean isPreviewFilter, boolean isUseMatrix) {
		ClearGLSL();
		GLSLRender.nativeUseFilter(glsl_programID, isSurfaceTexture,isPreviewFilter,isUseMatrix);
		mProgramIds = GLSLRender.nativeGetCurrentProgramID();
		if(mProgramIds!=null){
			ApplyGLSLFilter();
		}
	}

	protected void ApplyGLSLFilter(){
		
	}

	public void OnDrawFrameGLSL() {
		if(mProgramIds!=null){
			// Binds the last id reported by the renderer, then passes 0 as the frame stamp.
			GLES20.glUseProgram(mProgramIds[mProgramIds.length-1]);
			OnSetParameters(0);
		}
	}

	public void OnSetParameters(int timestap){
		
	}
	
	public void OnDraw(Canvas canvas)
	{
		
	}

	public void OnActionUP(int x, int y){
		
	}

    public void OnActionDown(int x,int y){

    }

    public void OnActionMove(int x,int y){

    }
}
