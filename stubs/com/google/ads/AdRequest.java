// Stand-in for the old ad SDK's ad request (an ad service, not rebuilt).
package com.google.ads;

public class AdRequest {
}
