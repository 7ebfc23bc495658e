/*
 * Final holder class with no members and no behaviour.
 */
package com.jalrovan.tdmap.bean.location;

public final class LocationDefaults {
}
