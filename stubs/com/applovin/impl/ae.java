// Stand-in for an AppLovin SDK internal ad-response type (outside SDK); impl.Snfi_2 takes it as a type only.
package com.applovin.impl;

public class ae {
}
