// Stand-in for the creative SDK's video creative handler type (outside SDK); the fragment takes it as a type only.
package com.alsatro.sdk.ads.ui.creative.video;

public interface CreativeHandler {
}
