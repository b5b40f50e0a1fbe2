// Stand-in for the Facebook ads SDK's Ad (not served in the version the code uses).
package com.facebook.ads;

public interface Ad {
}
