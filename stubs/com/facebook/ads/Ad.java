// Stands in for com.facebook.ads.Ad: only named as a parameter type of the listener callbacks;
// no ad ever loads.
package com.facebook.ads;

public interface Ad {
}
