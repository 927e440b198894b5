package com.DrariBex.component.pay;

import android.content.Intent;

import com.DrariBex.component.GTBasicComponent;
import com.DrariBex.component.GT_COMPONENT_TYPE;

import org.json.JSONObject;

/**
 * Base for pay channels. Every hook is a no-op here, and subclasses override what their channel
 * needs.
 */
public class GTPayComponent extends GTBasicComponent
{
    public void Init()
    {
        super.Init();

        // Subclasses call this first and then set their own channel type.
        SetComponentType(GT_COMPONENT_TYPE.pay);
    }

    public void Pay(JSONObject param)
    {
    }

    /**
     * Called once the page has the login, before the first Pay.
     */
    public void InitPayFlow()
    {
    }

    public void onDestroy()
    {
    }

    public void receivedBroadcast()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
