/*
 * Tests for web service entities: default values, setters and getters, and clear restoring
 * defaults. They also cover parsing nested channel JSON and reading it back through a second
 * wrapper over the same native handle. Finally they check serializing back to JSON and merging
 * later parses. Invalid or non-object JSON leaves an entity unchanged, and a partial object
 * changes only the keys it contains.
 */
package com.im360.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im360.util.LibraryUtil;
import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.SourceEntity;
import com.im360.ws.entities.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {

	@Before
	public void loadLibs() {
		// Entities expose native handles, so the libraries are loaded before each test.
		LibraryUtil.loadLibs();
	}

	@Test
	public void valuesHaveDefaultsUntilSet() {
		VideoEntity video = new VideoEntity();
		assertEquals(0, video.getVideoId());
		assertEquals("", video.getVideoName());
		assertEquals(I3dWs.LNG_LAT_EMPTY, video.getVideoLatitude(), 0);
		// An id of 2 to the 40th checks that ids past the int range survive as longs.
		video.setVideoId(1L << 40);
		video.setVideoName("Reef");
		video.setVideoFps(29.97f);
		video.setVideoLongitude(-122.25);
		assertEquals(1L << 40, video.getVideoId());
		assertEquals("Reef", video.getVideoName());
		assertEquals(29.97f, video.getVideoFps(), 0);
		assertEquals(-122.25, video.getVideoLongitude(), 0);
		// Empty strings are still written to JSON, not omitted.
		assertTrue(video.getJson().contains("\"videoAudioCodec\":\"\""));
		video.clear();
		assertEquals(0, video.getVideoId());
		assertEquals(I3dWs.LNG_LAT_EMPTY, video.getVideoLongitude(), 0);
	}

	@Test
	public void channelRoundTripsThroughJsonWithChildren() {
		ChannelEntity parsed = new ChannelEntity();
		parsed.parseJson("{\"channelId\":7,\"channelName\":\"Sea\",\"channelActive\":true,"
				+ "\"sources\":[{\"sourceId\":11,\"sourceLatitude\":45.5,\"videos\":[{\"videoId\":21}],"
				+ "\"thumbnails\":[{\"thumbnailWidth\":64,\"thumbnailUrl\":\"t.png\"}]}],"
				+ "\"packages\":[{\"packageId\":31}]}");
		// A new wrapper over the parsed entity's handle sees all parsed values, nested ones
		// included.
		ChannelEntity channel = new ChannelEntity(parsed.getNativeHandle(), false);
		assertEquals(7, channel.getChannelId());
		assertEquals("Sea", channel.getChannelName());
		assertTrue(channel.getChannelActive());
		SourceEntity source = channel.getSources().get(0);
		assertEquals(11, source.getSourceId());
		assertEquals(45.5, source.getSourceLatitude(), 0);
		// A coordinate missing from the JSON keeps the empty marker.
		assertEquals(I3dWs.LNG_LAT_EMPTY, source.getSourceLongitude(), 0);
		assertEquals(21, source.getVideos().get(0).getVideoId());
		assertEquals(64, source.getThumbnails().get(0).getThumbnailWidth());
		assertEquals("t.png", source.getThumbnails().get(0).getThumbnailUrl());
		assertEquals(31, channel.getPackages().get(0).getPackageId());
		// Lists absent from the JSON are null, not empty.
		assertNull(channel.getVideos());
		assertNull(channel.getChannels());

		String json = channel.getJson();
		// Keys come out in a fixed order, and unset booleans appear as false.
		assertTrue(json, json.startsWith("{\"channelId\":7,\"channelName\":\"Sea\",\"channelActive\":true,\"channelPublic\":false,"));
		assertTrue(json, json.contains("\"sources\":[{\"sourceId\":11,"));
		ChannelEntity copy = new ChannelEntity();
		copy.parseJson(json);
		assertEquals(json, copy.getJson());
		// Text that is not JSON, or a JSON array, leaves the entity as it was.
		copy.parseJson("not json");
		copy.parseJson("[1, 2]");
		assertEquals(json, copy.getJson());
		// A partial object merges: the id stays 7 while the name changes.
		copy.parseJson("{\"channelName\":\"Lake\"}");
		assertEquals(7, copy.getChannelId());
		assertEquals("Lake", copy.getChannelName());

		copy.clear();
		assertEquals(0, copy.getChannelId());
		assertEquals("", copy.getChannelName());
		// Clearing also drops the child lists.
		assertNull(new ChannelEntity(copy.getNativeHandle(), false).getSources());
	}
}
