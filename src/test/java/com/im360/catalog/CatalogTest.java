/*
 * Exercises the shared Catalog singleton under Robolectric: installing, looking up and deleting
 * packages and videos, building and querying channel trees, and the install events it queues for
 * listeners. Each test starts from a catalog cleared by deleting ids 1 to 999 and flushing pending
 * events, so the ids the tests use stay inside that range. Events from install calls reach
 * listeners only once EventManager.dispatchEvents runs, and a listener can stop an event before
 * later listeners see it.
 */
package com.im360.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im360.catalog.Catalog.ResultCode;
import com.im360.event.CatalogEvent;
import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.EventManager;
import com.im360.util.LibraryUtil;
import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	private Catalog _catalog;

	@Before
	public void emptyCatalog() {
		LibraryUtil.loadLibs();
		_catalog = Catalog.instance();
		// Because the catalog is a singleton, entries left by earlier tests are removed by
		// deleting every id from 1 to 999. The results are ignored, since most of those ids are
		// not installed.
		for (long id = 1; id < 1000; id++) {
			_catalog.deletePackage(id);
			_catalog.deleteVideo(id);
		}
		// Flushes the events queued by those deletes so they cannot reach listeners that a test
		// adds later.
		EventManager.instance().dispatchEvents();
	}

	/**
	 * Builds a package whose name is derived from its id: id 101 gives "package 101", which the
	 * lookups compare against.
	 */
	private static PackageEntity pkg(long id) {
		PackageEntity p = new PackageEntity();
		p.setPackageId(id);
		p.setPackageName("package " + id);
		return p;
	}

	private static VideoEntity video(long id) {
		VideoEntity v = new VideoEntity();
		v.setVideoId(id);
		return v;
	}

	/**
	 * Parses a channel from JSON text, so a test can nest packages, videos and a channelParentId
	 * in one string.
	 */
	private static ChannelEntity channel(String json) {
		ChannelEntity c = new ChannelEntity();
		c.parseJson(json);
		return c;
	}

	@Test
	public void packagesAndVideosInstallLookUpAndDelete() {
		PackageEntity p = pkg(101);
		assertEquals(ResultCode.SUCCESS, _catalog.installPackage("a.pkg", p));
		// Renaming the caller's entity after install leaves the stored one alone; the lookup below
		// still expects "package 101".
		p.setPackageName("changed after install");
		assertEquals(ResultCode.ERROR_ALREADY_INSTALLED, _catalog.installPackage("a.pkg", pkg(101)));
		// A null entity and an entity built with (0, false) both count as ERROR_INVALID_ENTITY.
		assertEquals(ResultCode.ERROR_INVALID_ENTITY, _catalog.installPackage("a.pkg", null));
		assertEquals(ResultCode.ERROR_INVALID_ENTITY, _catalog.installPackage("a.pkg", new PackageEntity(0, false)));
		assertTrue(_catalog.isPackageInstalled(101));
		assertEquals("package 101", _catalog.getPackage(101).getPackageName());
		// getPackage hands out a copy: renaming the result leaves the stored package unchanged
		// when it is read back through getPackages.
		_catalog.getPackage(101).setPackageName("a lookup is a copy");
		assertEquals("package 101", _catalog.getPackages().get(0).getPackageName());
		assertEquals(1, _catalog.getInstalledPackageCount());
		// An id that was never installed yields null rather than an error code.
		assertNull(_catalog.getPackage(102));

		assertEquals(ResultCode.SUCCESS, _catalog.installVideo("a.mp4", video(201)));
		assertEquals(ResultCode.ERROR_ALREADY_INSTALLED, _catalog.installVideo("a.mp4", video(201)));
		assertEquals(201, _catalog.getVideo(201).getVideoId());
		assertEquals(1, _catalog.getVideos().size());
		assertEquals(1, _catalog.getInstalledVideoCount());

		assertEquals(ResultCode.SUCCESS, _catalog.deletePackage(101));
		// A second delete reports not found: packages use a package-specific code and videos use
		// the generic ERROR_ENTITY_NOT_FOUND.
		assertEquals(ResultCode.ERROR_PACKAGE_NOT_FOUND, _catalog.deletePackage(101));
		assertEquals(ResultCode.SUCCESS, _catalog.deleteVideo(201));
		assertEquals(ResultCode.ERROR_ENTITY_NOT_FOUND, _catalog.deleteVideo(201));
		assertFalse(_catalog.isVideoInstalled(201));
		// With no packages left, getPackages returns null, not an empty list.
		assertNull(_catalog.getPackages());
		assertEquals(0, _catalog.getInstalledVideoCount());
		// cancelInstall on a file name whose install already finished is expected to return 6.
		assertEquals(6, _catalog.cancelInstall("a.pkg"));
	}

	@Test
	public void channelsRelateToTheirPackagesVideosAndParents() {
		// Builds a three-level tree, 301 over 302 over 303, where each child names its parent by
		// channelParentId. 301 lists package 111, and 302 lists package 112 and video 211.
		assertEquals(ResultCode.SUCCESS, _catalog.installChannel(channel("{\"channelId\":301,\"packages\":[{\"packageId\":111}]}")));
		assertEquals(ResultCode.SUCCESS, _catalog.installChannel(channel("{\"channelId\":302,\"channelParentId\":301,"
				+ "\"packages\":[{\"packageId\":112}],\"videos\":[{\"videoId\":211}]}")));
		assertEquals(ResultCode.SUCCESS, _catalog.installChannel(channel("{\"channelId\":303,\"channelParentId\":302}")));
		// An id already present is refused even when the JSON carries nothing else.
		assertEquals(ResultCode.ERROR_ALREADY_INSTALLED, _catalog.installChannel(channel("{\"channelId\":301}")));
		// The listed entities are installed only after the channels naming them were accepted, so
		// a channel may refer to items not yet in the catalog.
		_catalog.installPackage("p1", pkg(111));
		_catalog.installPackage("p2", pkg(112));
		_catalog.installVideo("v1", video(211));

		// The first count sets how deep subchannels are filled in: 1 returns 302 with its videos
		// but leaves its children null, and 2 reaches 303. Zero for all three counts leaves
		// packages, videos and channels null.
		ChannelEntity root = _catalog.getChannel(301, 1, 1, 1);
		assertEquals(111, root.getPackages().get(0).getPackageId());
		ChannelEntity sub = root.getChannels().get(0);
		assertEquals(302, sub.getChannelId());
		assertEquals(211, sub.getVideos().get(0).getVideoId());
		assertNull(sub.getChannels());
		assertEquals(303, _catalog.getChannel(301, 2, 0, 0).getChannels().get(0).getChannels().get(0).getChannelId());
		ChannelEntity bare = _catalog.getChannel(302, 0, 0, 0);
		assertNull(bare.getPackages());
		assertNull(bare.getVideos());
		assertNull(bare.getChannels());
		assertNull(_catalog.getChannel(399, 1, 1, 1));

		// Per-channel queries return only the items the channel lists itself; 301 lists no videos,
		// so it gives null.
		assertEquals(112, _catalog.getChannelPackages(302).get(0).getPackageId());
		assertEquals(211, _catalog.getChannelVideos(302).get(0).getVideoId());
		assertNull(_catalog.getChannelVideos(301));
		// The boolean adds ancestor channels: package 112 sits in 302 alone, and in 302 plus its
		// parent 301 when true.
		assertEquals(1, _catalog.getPackageChannels(112, false).size());
		assertEquals(2, _catalog.getPackageChannels(112, true).size());
		// With ancestors included, the owning channel comes first and its parent second, so index
		// 1 is 301.
		assertEquals(301, _catalog.getVideoChannels(211, true).get(1).getChannelId());
		assertNull(_catalog.getVideoChannels(299, true));

		// Deleting by channel removes only the entities that channel lists: 112 and 211 go, while
		// 111 in the parent stays.
		assertEquals(ResultCode.SUCCESS, _catalog.deletePackagesInChannel(_catalog.getChannel(302, 0, 0, 0)));
		// A channel parsed without a channelId still works here, since only its video list is
		// used.
		assertEquals(ResultCode.SUCCESS, _catalog.deleteVideosInChannel(channel("{\"videos\":[{\"videoId\":211}]}")));
		assertEquals(ResultCode.ERROR_INVALID_ENTITY, _catalog.deleteVideosInChannel(new ChannelEntity(0, false)));
		assertFalse(_catalog.isPackageInstalled(112));
		assertFalse(_catalog.isVideoInstalled(211));
		assertTrue(_catalog.isPackageInstalled(111));
	}

	@Test
	public void installRaisesCatalogEventsForItsListeners() {
		final List<String> seen = new ArrayList<String>();
		EventListener first = new EventListener();
		first.setEventResponder(new com.im360.event.IEventResponder() {
			public void onEvent(Event event) {
				CatalogEvent e = (CatalogEvent) event;
				seen.add(e.getMessage() + " " + e.getEventId() + " " + e.getStatusCode() + " " + e.getEntityId()
						+ " " + e.getInstallType() + " " + e.getSourceFile());
				// Stopping propagation on the REJECTED event keeps the second listener from ever
				// seeing it.
				if (e.getStatusCode() == CatalogEvent.StatusCode.REJECTED)
					e.stopPropagation();
			}
		});
		EventListener second = new EventListener();
		second.setEventResponder(new com.im360.event.IEventResponder() {
			public void onEvent(Event event) {
				seen.add("second " + ((CatalogEvent) event).getStatusCode());
			}
		});
		EventListener removed = new EventListener();
		removed.setEventResponder(new com.im360.event.IEventResponder() {
			public void onEvent(Event event) {
				seen.add("removed");
			}
		});
		_catalog.addEventListener(first);
		_catalog.addEventListener(second);
		// Adding the same listener twice does not double its deliveries, as the expected list
		// shows.
		_catalog.addEventListener(first);
		_catalog.addEventListener(removed);
		// A listener removed before any install never receives events.
		_catalog.removeEventListener(removed);

		_catalog.installVideo("v.mp4", video(221));
		_catalog.installPackage("p.pkg", pkg(121));
		_catalog.installPackage("again.pkg", pkg(121));
		// Install calls only queue events; nothing is delivered before dispatchEvents.
		assertTrue(seen.isEmpty());
		EventManager.instance().dispatchEvents();
		// Detaches both listeners so they do not carry over on the shared catalog into later
		// tests.
		_catalog.removeEventListener(first);
		_catalog.removeEventListener(second);

		// Each entry reads message, event id, status, entity id, install type and source file. The
		// repeated install of package 121 yields REJECTED, which the first listener stops before
		// the second sees it.
		assertEquals(List.of("INSTALL_STATUS 0 SUCCESS 221 VIDEO v.mp4", "second SUCCESS",
				"INSTALL_STATUS 0 SUCCESS 121 PACKAGE p.pkg", "second SUCCESS",
				"INSTALL_STATUS 0 REJECTED 121 PACKAGE again.pkg"), seen);
	}
}
