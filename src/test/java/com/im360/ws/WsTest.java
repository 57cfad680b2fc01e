/*
 * Tests for the web service loaders against a temporary folder of JSON files that the service URL
 * points to with a file prefix. Sources and channels load to a requested depth of children, and
 * ids that have no file are skipped or give null. Channels keeps the last response code: 200 after
 * a load and 404 after a missing file. It returns the channel list flat or as a tree of limited
 * depth, and applies video and thumbnail limits. Packages load by id and can be remembered,
 * recalled and forgotten under a source key.
 */
package com.im360.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im360.Config;
import com.im360.util.LibraryUtil;
import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.SourceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class WsTest {

	private File _folder;

	private void write(String name, String json) throws Exception {
		File file = new File(_folder, name);
		// Parent folders are created so that names like sources/11.json can be written.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), json);
	}

	@Before
	public void writeContentFolder() throws Exception {
		LibraryUtil.loadLibs();
		_folder = Files.createTempDirectory("ws").toFile();
		Config.instance().setString("ws.im360.url", "file:" + _folder.getAbsolutePath());
		write("sources/11.json", "{\"sourceId\":11,\"sourceName\":\"Reef\",\"videos\":[{\"videoId\":21},{\"videoId\":22}]}");
		write("channels/5.json", "{\"channelId\":5,\"sources\":[{\"sourceId\":11,\"videos\":[{\"videoId\":1},{\"videoId\":2},{\"videoId\":3}],"
				+ "\"thumbnails\":[{\"thumbnailWidth\":1},{\"thumbnailWidth\":2}]}]}");
		write("channels.json", "[{\"channelId\":1},{\"channelId\":2,\"channelParentId\":1},"
				+ "{\"channelId\":3,\"channelParentId\":2},{\"channelId\":4}]");
		write("packages/31.json", "{\"packageId\":31,\"packageName\":\"Tour\"}");
	}

	@Test
	public void sourcesAndChannelsLoadDownToTheirLevel() {
		// Level 0 leaves child videos null; level 1 loads them.
		SourceEntity source = Ws360.loadSource("11", 0);
		assertEquals("Reef", source.getSourceName());
		assertNull(source.getVideos());
		assertEquals(22, Ws360.loadSource("11", 1).getVideos().get(1).getVideoId());
		assertNull(Ws360.loadSource("99"));
		// Ids in the list are split on commas, spaces are allowed, and missing ids are dropped; if
		// none load, the result is null.
		Vector<SourceEntity> sources = Ws360.loadSources("99, 11", 0);
		assertEquals(1, sources.size());
		assertEquals(11, sources.get(0).getSourceId());
		assertNull(Ws360.loadSources("98,99"));
		assertEquals(11, Ws360.loadChannel("5", 1).getSources().get(0).getSourceId());
		assertEquals(1, Ws360.loadChannels("5,6").size());
	}

	@Test
	public void channelListIsFlatOrATree() {
		Channels channels = new Channels();
		// The response code is 0 before any request.
		assertEquals(0, channels.getLastResponseCode());
		assertEquals(4, channels.getChannelList(false).size());
		assertEquals(200, channels.getLastResponseCode());
		// Channels 1 and 4 have no parent and become the roots. At depth 1, channel 2 sits under 1
		// with no children of its own, so channel 3 appears only at depth 2.
		Vector<ChannelEntity> roots = channels.getChannelList(true, 1);
		assertEquals(2, roots.size());
		assertEquals(1, roots.get(0).getChannelId());
		assertEquals(4, roots.get(1).getChannelId());
		ChannelEntity sub = roots.get(0).getChannels().get(0);
		assertEquals(2, sub.getChannelId());
		assertNull(sub.getChannels());
		assertEquals(3, channels.getChannelList(true, 2).get(0).getChannels().get(0).getChannels().get(0).getChannelId());
		// Depth 0 gives roots without children.
		assertNull(channels.getChannelList(true, 0).get(0).getChannels());

		new File(_folder, "channels.json").delete();
		assertNull(channels.getChannelList(false));
		assertEquals(404, channels.getLastResponseCode());
	}

	@Test
	public void channelKeepsItsVideoAndThumbnailLimits() {
		Channels channels = new Channels();
		// The file holds three videos and two thumbnails, and this call returns two videos and one
		// thumbnail.
		SourceEntity source = channels.loadChannel(5, 2, 1, 2).getSources().get(0);
		assertEquals(200, channels.getLastResponseCode());
		assertEquals(2, source.getVideos().size());
		assertEquals(1, source.getThumbnails().size());
		// Zero limits leave the video list null.
		assertNull(channels.loadChannel(5, 0, 0, 2).getSources().get(0).getVideos());
		// A channel with no file gives null and a 404 code.
		assertNull(channels.loadChannel(6, 2, 1, 2));
		assertEquals(404, channels.getLastResponseCode());
	}

	@Test
	public void packagesLoadAndAreCachedBySource() {
		PackageEntity pkg = new Packages().loadPackage(31, 0);
		assertEquals("Tour", pkg.getPackageName());
		assertNull(new Packages().loadPackage(32, 0));

		PackageEntity recalled = new PackageEntity();
		assertFalse(Packages.recallPackage("s1", recalled));
		assertTrue(Packages.rememberPackage("s1", pkg));
		pkg.setPackageName("Changed");
		// The recalled package keeps the name it had when remembered, not the later change.
		assertTrue(Packages.recallPackage("s1", recalled));
		assertEquals(31, recalled.getPackageId());
		assertEquals("Tour", recalled.getPackageName());
		Packages.forgetPackage("s1");
		assertFalse(Packages.recallPackage("s1", recalled));
	}
}
