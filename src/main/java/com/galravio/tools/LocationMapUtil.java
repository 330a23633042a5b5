package com.galravio.tools;

/**
 * Location helper of the map screens; they only declare a field of this type and never call it.
 */
public class LocationMapUtil {
}
