/*
 * Error kinds sent to native code as ordinals, so order matters.
 */
package com.im360.video;

enum ErrorCode
{  
  LOAD_FAILED;  
}
