/*
 * Base login component whose hooks are all empty and which sets the login component type in Init.
 */
package com.DrariBex.component.login;

import android.content.Intent;

import com.DrariBex.component.GTBasicComponent;
import com.DrariBex.component.GT_COMPONENT_TYPE;

import org.json.JSONObject;

public class GTLoginComponent extends GTBasicComponent {

    /**
     * This constructor does not call Init, so each subclass constructor must call Init itself.
     */
    public GTLoginComponent(){
    }

    @Override
    public void Init()
    {
        super.Init();
        SetComponentType(GT_COMPONENT_TYPE.login);
    }

    public void Login(JSONObject conf){

    }

    public void LoginEnd(JSONObject conf){

    }

    public void OnLoginSuccess(){

    }

    public void OnLoginFailed(){

    }

    public void OnLoginBegin(JSONObject conf){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

}
