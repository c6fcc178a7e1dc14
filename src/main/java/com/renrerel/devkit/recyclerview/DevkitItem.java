/*
 * Marker interface bounding the item type DevkitRecyclerView lists may hold.
 */
package com.renrerel.devkit.recyclerview;

public interface DevkitItem {
}
