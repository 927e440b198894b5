/*
 * Base share component whose Init tags it with the share component type. Its share, result and
 * activity-result methods are empty hooks that channel subclasses, such as the Facebook and Wechat
 * components, override.
 */
package com.DrariBex.component.share;

import android.content.Intent;

import com.DrariBex.component.GTBasicComponent;
import com.DrariBex.component.GT_COMPONENT_TYPE;

import org.json.JSONObject;

public class GTShareComponent extends GTBasicComponent
{
    public void Init()
    {
        super.Init();

        SetComponentType(GT_COMPONENT_TYPE.share);
    }


    public void ShareText(JSONObject param)
    {

    }

    public void ShareLink(JSONObject param)
    {

    }

    public void ShareImg(JSONObject param)
    {

    }

    public void OnShareSuccess(JSONObject param)
    {
    }

    public void OnShareFailed(JSONObject param)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
}
