/*
 * Kinds of component; none is the default until a subclass's Init sets one.
 */
package com.DrariBex.component;

public enum GT_COMPONENT_TYPE{
    none ,
    login,
    pay,
    share,
    analytics,
    invite
}
