package com.im360.texture;

/**
 * Texture related definitions.
 */
public interface ITexture
{
	/**
	 * Passed to native code by ordinal, so constants must only be appended, never reordered or
	 * removed.
	 */
	public static enum TextureFormat
	{
		TF_UNKNOWN,			//UNKNOWN
		TF_1_RGB888,		//8 bit to R, 8 bit to G, 8 bit to B
		TF_1_RGBA8888,		//8 bit to R, 8 bit to G, 8 bit to B, 8 bit to A
		TF_1_RGB565, 		//5 bit to R, 6 bit to G, 5 bit to B
		TF_1_BGR888,		//8 bit to B, 8 bit to G, 8 bit to R
		TF_1_BGR565, 		//5 bit to B, 6 bit to G, 5 bit to R
		TF_1_BGRA8888,		//8 bit to B, 8 bit to G, 8 bit to R, 8 bit to alpha
		TF_1_YUV420,
		TF_1_YUVJ422,
		TF_2_YUV420,
		TF_3_YUV420,
		/**
		 * A marker rather than a pixel layout.
		 */
		TF_EXT_EOS,			//end of stream marker
		TF_GL_IMG_STREAM;	//external GL image stream
	}
	
}
