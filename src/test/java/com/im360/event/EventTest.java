/*
 * Checks that an EventListener built over another listener's native handle receives that
 * listener's events. It also checks that event wrappers of different types read and write one
 * native event through its handle. A video install and delete under a single dispatch give the
 * wrapper only one event, whose handle is then reused by NetEvent, DownloadEvent and TapEvent.
 */
package com.im360.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im360.catalog.Catalog;
import com.im360.util.LibraryUtil;
import com.im360.ws.entities.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Test
	public void wrappedListenerGetsEventsAndEventsKeepTheirValues() {
		LibraryUtil.loadLibs();
		// Drains events left by earlier work so the count below covers only this test.
		EventManager.instance().dispatchEvents();
		final List<Event> seen = new ArrayList<Event>();
		EventListener made = new EventListener();
		// Only made is registered with the catalog, yet the wrapper's responder is the one called,
		// because both share one native handle.
		EventListener wrapper = new EventListener(made.getNativeHandle(), false);
		wrapper.setEventResponder(new IEventResponder() {
			public void onEvent(Event event) {
				seen.add(event);
			}
		});
		Catalog.instance().addEventListener(made);
		VideoEntity video = new VideoEntity();
		video.setVideoId(901);
		Catalog.instance().installVideo("v.mp4", video);
		Catalog.instance().deleteVideo(901);
		EventManager.instance().dispatchEvents();
		Catalog.instance().removeEventListener(made);
		assertEquals(1, seen.size());
		long handle = seen.get(0).getNativeHandle();
		assertTrue(CatalogEvent.isHandleValid(handle));
		assertFalse(CatalogEvent.isHandleValid(0));

		// NetEvent and DownloadEvent are laid over the catalog event's handle: a URL set through
		// one is read back through the other, and unset fields read empty or zero.
		NetEvent net = new NetEvent(handle, false);
		net.setUrl("http://content/a.json");
		assertEquals("http://content/a.json", net.getUrl());
		assertEquals("", net.getResponse());
		assertEquals(0, net.getResponseCode());
		DownloadEvent download = new DownloadEvent(handle, false);
		download.setDestination("/sdcard/a.mp4");
		assertEquals("/sdcard/a.mp4", download.getDestination());
		assertEquals("http://content/a.json", download.getUrl());
		assertEquals(0, download.getBytesReceived());
		// A TapEvent on handle 0 reports -1 for its screen x.
		assertEquals(-1, new TapEvent(0, false).getScreenX(), 0);
	}
}
