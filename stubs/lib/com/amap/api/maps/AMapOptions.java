// Stand-in for the map vendor's map option constants.
package com.amap.api.maps;

public class AMapOptions {

    /** Logo positions: 0 bottom left (1 bottom centre, 2 bottom right). */
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
