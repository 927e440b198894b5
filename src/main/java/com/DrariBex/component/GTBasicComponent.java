/*
 * Base for platform components. It holds a component type and a channel type, both none until set,
 * and an empty Init that subclasses override, calling super first so that each layer adds its own
 * setting.
 */
package com.DrariBex.component;

public class GTBasicComponent {

    //组件类型和渠道类型成员
    protected GT_COMPONENT_TYPE mComponentType = GT_COMPONENT_TYPE.none;
    protected GT_CHANNEL_TYPE mChannelType =  GT_CHANNEL_TYPE.none;


    public GTBasicComponent(){

    }

    public GT_COMPONENT_TYPE GetComponentType() {
        return mComponentType ;
    }

    public void  SetComponentType(GT_COMPONENT_TYPE componentType) {
       mComponentType = componentType;
    }

    public GT_CHANNEL_TYPE GetChannelType() {
        return mChannelType ;
    }

    public void  SetChannelType(GT_CHANNEL_TYPE channelType) {
        mChannelType = channelType;
    }

    public void  Init(){

    }
}
