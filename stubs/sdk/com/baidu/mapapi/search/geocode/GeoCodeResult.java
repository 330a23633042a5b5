// Stand-in for the Baidu map SDK search: the answer to an address-to-point lookup. The app never
// asks for one (it only looks up addresses of points), so it carries nothing here.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
