/*
 * Base invite component that sets the invite component type in Init, while its Invite does nothing
 * and its handleDeepLink returns false until a channel subclass overrides them.
 */
package com.DrariBex.component.invite;

import com.DrariBex.component.GTBasicComponent;
import com.DrariBex.component.GT_COMPONENT_TYPE;

import org.json.JSONObject;

public class GTInviteComponent extends GTBasicComponent {
    public GTInviteComponent(){
        Init();
    }

    @Override
    public void Init()
    {
        super.Init();
        SetComponentType(GT_COMPONENT_TYPE.invite);
    }

    public void Invite(JSONObject conf){

    }

    public boolean handleDeepLink(){
        return false;
    }

}
