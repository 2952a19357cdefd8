/*
 * A width and height pair set once in the constructor. A size counts as valid only when both sides
 * are positive, so zero() gives an invalid size.
 */
package io.repro.android.util;

public class Dimensions {
	private int width;
	private int height;
	
	@Override
	public String toString() {
		return "mWidth: "
				+ width
				+ " mHeight: "
				+ height;
	}

	public Dimensions(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}
	
	static Dimensions zero() {
		return new Dimensions(0, 0);
	}
	
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isValid() {
		return this.height > 0 && this.width > 0;
	}
}
