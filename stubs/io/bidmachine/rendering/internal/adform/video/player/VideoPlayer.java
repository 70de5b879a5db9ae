// Stand-in for BidMachine's rendering video player (outside SDK); SurfaceHelper takes it as a type only.
package io.bidmachine.rendering.internal.adform.video.player;

public class VideoPlayer {
}
