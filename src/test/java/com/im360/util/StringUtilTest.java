/*
 * Checks that the extension is the text after the last dot of the name, and is null for no dot, a
 * lone leading dot or null input.
 */
package com.im360.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;

public class StringUtilTest {

	@Test
	public void extensions() {
		assertEquals("png", StringUtil.getExtension(new File("/a.b/c.png")));
		assertEquals("c", StringUtil.getExtension("a.b.c"));
		assertEquals("", StringUtil.getExtension("file."));
		assertNull(StringUtil.getExtension(".cfg"));
		assertNull(StringUtil.getExtension("plain"));
		assertNull(StringUtil.getExtension((File) null));
		assertEquals("a.png", StringUtil.replaceExtension("a.txt", "png"));
		// A name with only a leading dot has no extension, so the new one is appended.
		assertEquals(".cfg.png", StringUtil.replaceExtension(".cfg", "png"));
		assertEquals("plain.png", StringUtil.replaceExtension("plain", "png"));
		assertNull(StringUtil.replaceExtension(null, "png"));
	}
}
