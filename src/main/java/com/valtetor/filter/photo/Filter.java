package com.valtetor.filter.photo;

/**
 * One rendering step from an input photo to an output photo, run on the GL thread.
 */
public abstract class Filter {
	/**
	 * Whether the output takes the input's place.
	 */
	protected boolean mReplaced;
	/**
	 * Order among steps; lower runs first.
	 */
	protected int mPriority;
	protected boolean mValid;

	/**
	 * Marks the step as set up and ready to run.
	 */
	protected void validate() {
		mValid = true;
	}

	public abstract void process(Photo inPhoto, Photo outPhoto);
}
