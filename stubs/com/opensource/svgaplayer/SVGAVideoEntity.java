// Stand-in for the SVGA player's parsed animation (com.opensource.svgaplayer, not served). The
// stand-in parser never produces one, as it cannot read the SVGA format.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
