/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.im360.texture;

public class VideoTexture
{
}
