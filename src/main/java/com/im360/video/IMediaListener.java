/*
 * Play states sent to native code by ordinal, so order matters.
 */
package com.im360.video;

public interface IMediaListener {
  enum PlayState
  {
    PLAYING,
    PAUSED,
    ENDED,
    STALLED,
  	STALL_RECOVERED
  }
}
