/*
 * Integer request codes used for activity results and permission prompts in the game's sign-in,
 * invite and purchase flows.
 */
package com.evbelio.sanguo;

public class GameConstant {

    public static final int RC_INVITE = 0; //请求邀请

    public static final int RC_PROMPT_INSTANT_APP = 9527;

    public static final int RC_SIGN_IN = 9001; //请求码

    public static final int RC_FACEBOOK_SIGN_IN = 9002; //请求码

    public static final int RC_IAB = 10001; //请求内购启动

}
