/*
 * Base for analytics components. Init marks the type as analytics, and both event methods do
 * nothing, so a subclass that does not override one of them silently drops those calls.
 */
package com.DrariBex.component.analytics;

import com.DrariBex.component.GTBasicComponent;
import com.DrariBex.component.GT_COMPONENT_TYPE;

import org.json.JSONObject;

public class GTAnalyticsComponent extends GTBasicComponent{

    @Override
    public void Init() {
        super.Init();
        SetComponentType(GT_COMPONENT_TYPE.analytics);
    }

    public void AnalyticsEvent(JSONObject jsObj){
    }

    public void AnalyticsEventUserProperty(JSONObject jsObj){
    }
}
