// Stand-in for an AppLovin SDK internal type (outside SDK); impl.Snfi_2 names it as a return type only.
package com.applovin.impl;

public class fo {
}
