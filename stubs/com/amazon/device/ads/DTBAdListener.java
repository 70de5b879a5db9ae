// Stand-in for Amazon APS's ad listener (outside SDK, not on Maven Central); amazon UTjgy_2 takes it as a type only.
package com.amazon.device.ads;

public interface DTBAdListener {
}
