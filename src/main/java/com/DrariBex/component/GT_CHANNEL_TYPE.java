/*
 * Platforms a component can target; none is the value a component holds until Init sets one.
 */
package com.DrariBex.component;

public enum GT_CHANNEL_TYPE{
    none ,
    googleplay,
    facebook,
    wechat

}
