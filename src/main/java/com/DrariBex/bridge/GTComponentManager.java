/*
 * Keeps, per feature (login, pay, share, analytics, invite), a list of platform-specific component
 * objects built from a JSON config, and routes JSON-encoded requests to the component matching a
 * channel and feature. GenerateAllComponents must run first: until it fills the lists,
 * GetComponent returns null and every Do* request ends without calling anything. Each Do* method
 * parses the request, turns two numeric fields into enum constants, looks the component up through
 * GetComponent and invokes one method on it. Lifecycle callbacks (activity results, pay flow
 * setup, broadcasts, destroy, deep links) are fanned out over the stored lists.
 */
package com.DrariBex.bridge;

import android.content.Intent;
import android.util.Log;

import com.DrariBex.component.GTBasicComponent;
import com.DrariBex.component.GT_CHANNEL_TYPE;
import com.DrariBex.component.GT_COMPONENT_TYPE;
import com.DrariBex.component.analytics.GTAnalyticsComponent;
import com.DrariBex.component.analytics.GTFBAnalyticsComponent;
import com.DrariBex.component.analytics.GTGoogleAnalyticsComponent;
import com.DrariBex.component.invite.GTGoogleInviteComponent;
import com.DrariBex.component.invite.GTInviteComponent;
import com.DrariBex.component.login.GTFBLoginComponent;
import com.DrariBex.component.login.GTGoogleLoginComponent;
import com.DrariBex.component.login.GTLoginComponent;
import com.DrariBex.component.login.GTWechatLoginComponent;
import com.DrariBex.component.pay.GTGooglePayComponent;
import com.DrariBex.component.pay.GTPayComponent;
import com.DrariBex.component.pay.GTWechatPayComponent;
import com.DrariBex.component.share.GTFBShareComponent;
import com.DrariBex.component.share.GTShareComponent;
import com.DrariBex.component.share.GTWechatShareComponent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GTComponentManager {
    protected static final String TAG = "GTComponentManager";
    /**
     * Holds the instance handed out by GetInstance; the public constructor can still make other
     * instances, each with its own separate lists.
     */
    public static GTComponentManager mInst = null;

    /**
     * One list per feature; addComponent appends here and GetComponentFromList scans in insertion
     * order, so the earliest component for a channel is the one found.
     */
    private ArrayList<GTLoginComponent> mLoginComponentList = new ArrayList<GTLoginComponent>();
    private ArrayList<GTShareComponent> mShareComponentList = new ArrayList<GTShareComponent>();
    private ArrayList<GTPayComponent> mPayComponentList = new ArrayList<GTPayComponent>();
    private ArrayList<GTAnalyticsComponent> mAnalyticsComponentList = new ArrayList<GTAnalyticsComponent>();
    private ArrayList<GTInviteComponent> mInviteComponentList = new ArrayList<GTInviteComponent>();

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static GTComponentManager GetInstance() {
        if (null == mInst){
            mInst = new GTComponentManager();
        }
        return mInst;
    }

    public GTComponentManager(){

    }

    /**
     * Expects a flat object mapping feature name to channel name, e.g.
     * {"login":"wechat","pay":"googleplay"} adds a GTWechatLoginComponent to the login list and a
     * GTGooglePayComponent to the pay list. Keys are unique within one parsed object, so one call
     * adds at most one component per feature; calling it again appends further instances, which
     * lookups never reach when an earlier one has the same channel.
     */
    public void GenerateAllComponents(String configJson) {
        try {
            JSONObject jsonObj = new JSONObject(configJson);
            Iterator<String> iterator = jsonObj.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                // getString returns the value as text; a name outside the known set maps to none
                // below.
                String value = jsonObj.getString(key);
                GT_CHANNEL_TYPE channelType = getChannelType(value);
                GT_COMPONENT_TYPE compType = getComponentType(key);
                // The check only logs; the entry still reaches addComponent, where a none feature
                // matches no case and a none channel makes the factory return null, so nothing is
                // added.
                if(channelType == GT_CHANNEL_TYPE.none || compType == GT_COMPONENT_TYPE.none){
                    Log.e(TAG, "wrong  component json type ");
                }

                // create the component of this type for the channel
                addComponent(channelType,compType);
                Log.i(TAG, "add componet "+channelType+"  compType is "+compType);
            }

        } catch (JSONException ex) {
            // Parsing happens before the loop, so a malformed config throws at construction before
            // any component is added and the lists stay as they were.
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Matching is exact and case-sensitive, so "WeChat" or "google" yields none.
     */
    private GT_CHANNEL_TYPE getChannelType(String type){
        GT_CHANNEL_TYPE channelType = GT_CHANNEL_TYPE.none;
        switch (type){
            case "wechat":
                channelType = GT_CHANNEL_TYPE.wechat;
                break;
            case "googleplay":
                channelType = GT_CHANNEL_TYPE.googleplay;
                break;
            case "facebook":
                channelType = GT_CHANNEL_TYPE.facebook;
                break;
        }
        return channelType;
    }

    /**
     * Same exact-match mapping for feature names; an unknown key yields none.
     */
    private GT_COMPONENT_TYPE getComponentType(String type){
        GT_COMPONENT_TYPE componentType = GT_COMPONENT_TYPE.none;
        switch (type){
            case "login":
                componentType = GT_COMPONENT_TYPE.login;
                break;
            case "pay":
                componentType = GT_COMPONENT_TYPE.pay;
                break;
            case "share":
                componentType = GT_COMPONENT_TYPE.share;
                break;
            case "analytics":
                componentType = GT_COMPONENT_TYPE.analytics;
                break;
            case "invite":
                componentType = GT_COMPONENT_TYPE.invite;
                break;
        }
        return componentType;
    }

    /**
     * Builds a component for the pair and appends it to that feature's list; pairs with no
     * implementation come back null from the factory and are skipped.
     */
    private void addComponent(GT_CHANNEL_TYPE channelType,GT_COMPONENT_TYPE componentType){
        switch( componentType ){
            case login:
                GTLoginComponent comp = CreateLoginComponent(channelType);
                if(null != comp) {
                    mLoginComponentList.add(comp);
                }
                break;
            case pay:
                GTPayComponent payComp = CreatePayComponent(channelType);
                if(null != payComp) {
                    mPayComponentList.add(payComp);
                }
                break;
            case share:
                GTShareComponent shareComp = CreateShareComponent(channelType);
                if(null != shareComp) {
                    mShareComponentList.add(shareComp);
                }
                break;
            case analytics:
                GTAnalyticsComponent analyticsCom = CreateAnalyticComponent(channelType);
                if(null != analyticsCom) {
                    mAnalyticsComponentList.add(analyticsCom);
                }
                break;
            case invite:
                GTInviteComponent inviteCom = CreateInviteComponent(channelType);
                if(null != inviteCom) {
                    mInviteComponentList.add(inviteCom);
                }
                break;
        }
    }

    //return Component
    private GTLoginComponent CreateLoginComponent(GT_CHANNEL_TYPE channelType) {
        // Login is implemented for wechat, facebook and googleplay; any other channel, including
        // none, leaves null.
        GTLoginComponent component = null;
        switch (channelType) {
            case wechat:
                component = new GTWechatLoginComponent();
                break;
            case facebook:
                component = new GTFBLoginComponent();
                break;
            case googleplay:
                component = new GTGoogleLoginComponent();
                break;
        }
        return component;
    }

    /**
     * Pay exists only for wechat and googleplay; facebook and none return null.
     */
    private GTPayComponent CreatePayComponent(GT_CHANNEL_TYPE channelType) {
        GTPayComponent component = null;
        switch (channelType) {
            case wechat:
                component = new GTWechatPayComponent();
                break;
            case googleplay:
                component = new GTGooglePayComponent();
                break;
        }
        return component;
    }

    /**
     * Share exists only for wechat and facebook; googleplay and none return null.
     */
    private GTShareComponent CreateShareComponent(GT_CHANNEL_TYPE channelType) {
        GTShareComponent component = null;
        switch (channelType) {
            case wechat:
                component = new GTWechatShareComponent();
                break;
            case facebook:
                component = new GTFBShareComponent();
                break;
        }
        return component;
    }

    /**
     * Analytics exists only for facebook and googleplay; wechat and none return null.
     */
    private GTAnalyticsComponent CreateAnalyticComponent(GT_CHANNEL_TYPE channelType) {
        GTAnalyticsComponent component = null;
        switch (channelType) {
            case facebook:
                component = new GTFBAnalyticsComponent();
                break;
            case googleplay:
                component = new GTGoogleAnalyticsComponent();
                break;
        }
        return component;
    }

    /**
     * Invite exists only for googleplay; every other channel returns null.
     */
    private GTInviteComponent CreateInviteComponent(GT_CHANNEL_TYPE channelType) {
        GTInviteComponent component = null;
        switch (channelType) {
            case googleplay:
                component = new GTGoogleInviteComponent();
                break;
        }
        return component;
    }

    //get Component
    public GTBasicComponent GetComponent(GT_CHANNEL_TYPE channelType,GT_COMPONENT_TYPE componentType){
        // Picks the list for the feature and returns the first component in it whose channel
        // matches, or null when the feature is none or no component was created for that channel.
        GTBasicComponent component = null;

        switch( componentType ){
            case login:
                component = GetComponentFromList(mLoginComponentList,channelType);
                break;
            case pay:
                component = GetComponentFromList(mPayComponentList,channelType);
                break;
            case share:
                component = GetComponentFromList(mShareComponentList,channelType);
                break;
            case analytics:
                component = GetComponentFromList(mAnalyticsComponentList,channelType);
                break;
            case invite:
                component = GetComponentFromList(mInviteComponentList,channelType);
                break;
        }
        return component;
    }

    /**
     * Takes a raw list so all five typed lists can share this scan; each element is read as a
     * GTBasicComponent and compared by GetChannelType, returning at the first match.
     */
    private GTBasicComponent GetComponentFromList(ArrayList list,GT_CHANNEL_TYPE channelType){
        Iterator<GTBasicComponent> itr = list.iterator();
        GTBasicComponent component = null;

        while(itr.hasNext()) {
            component = itr.next();
            if(component.GetChannelType() == channelType){
                return component;
            }
        }
        return null;
    }

    /**
     * Request format shared by all Do* methods:
     * {"channelType":"<n>","componentType":"<n>","param":{...}}, where each number is an enum
     * position. A missing channelType, componentType or param key makes get throw JSONException,
     * which is logged, and nothing is dispatched.
     */
    public void Dologin(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            // An empty param value, such as an empty string, leaves param null so the component
            // receives null; any other non-object value, including JSON null, makes getJSONObject
            // throw and the request is dropped.
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            // The number is the declaration position in the enum, so "2" selects the third
            // constant of GT_CHANNEL_TYPE; a non-numeric string throws NumberFormatException and
            // an out-of-range number throws ArrayIndexOutOfBoundsException, neither of which this
            // catch handles.
            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            // Logs only; execution continues to the lookup either way.
            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            // The lookup uses componentType as given, so the cast to GTLoginComponent relies on
            // the request naming the login feature; a null result passes the cast and is skipped
            // by the check below.
            GTLoginComponent loginCom = (GTLoginComponent)GetComponent(channel, component);
            if(loginCom != null){
                loginCom.Login(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Same parsing and lookup as Dologin, but forwards param to LoginEnd.
     */
    public void DoLoginEnd(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTLoginComponent loginCom = (GTLoginComponent)GetComponent(channel, component);
            if(loginCom != null){
                loginCom.LoginEnd(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Same request format; the matching pay component receives param through Pay.
     */
    public void DoPay(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTPayComponent payCom = (GTPayComponent)GetComponent(channel, component);
            if(payCom != null){
                payCom.Pay(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Same request format; dispatches param to Invite on the matching invite component.
     */
    public void DoInvite(String configData) {
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTInviteComponent comp = (GTInviteComponent)GetComponent(channel, component);
            if(null != comp){
                comp.Invite(param);
            }
        }
        catch( JSONException ex ){
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Returns the field itself, so changes made through it by a caller affect later lookups and
     * deep-link handling.
     */
    public ArrayList<GTInviteComponent> GetInviteComponentList() {
        return mInviteComponentList;
    }

    /**
     * Same request format; ShareText, ShareLink and ShareImg below differ only in which share
     * method receives param.
     */
    public void DoShareText(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTShareComponent comp = (GTShareComponent)GetComponent(channel, component);
            if(comp != null){
                comp.ShareText(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Same as DoShareText, but forwards param to ShareLink.
     */
    public void DoShareLink(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTShareComponent comp = (GTShareComponent)GetComponent(channel, component);
            if(comp != null){
                comp.ShareLink(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Same as DoShareText, but forwards param to ShareImg.
     */
    public void DoShareImg(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTShareComponent comp = (GTShareComponent)GetComponent(channel, component);
            if(comp != null){
                comp.ShareImg(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Same request format; forwards param to AnalyticsEvent on the matching analytics component.
     */
    public void DoAnalyticsEvent(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTAnalyticsComponent comp = (GTAnalyticsComponent)GetComponent(channel, component);
            if(comp != null){
                comp.AnalyticsEvent(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * As DoAnalyticsEvent, but calls AnalyticsEventUserProperty.
     */
    public void DoAnalyticsEventUserProperty(String configData){
        try {
            JSONObject jsonObj = new JSONObject(configData);
            String channelType = jsonObj.get("channelType").toString();
            String componentType = jsonObj.get("componentType").toString();
            JSONObject param = null;
            if(jsonObj.get("param") != null && jsonObj.get("param").toString().length() > 0){
                param = jsonObj.getJSONObject("param");
            }

            GT_CHANNEL_TYPE channel = GT_CHANNEL_TYPE.values()[Integer.parseInt(channelType)];
            GT_COMPONENT_TYPE component = GT_COMPONENT_TYPE.values()[Integer.parseInt(componentType)];

            if( channel == GT_CHANNEL_TYPE.none || component == GT_COMPONENT_TYPE.none ){
                Log.e(TAG, "wrong  component json type ");
            }

            GTAnalyticsComponent comp = (GTAnalyticsComponent)GetComponent(channel, component);
            if(comp != null){
                comp.AnalyticsEventUserProperty(param);
            }

        } catch (JSONException ex) {
            Log.e(TAG, "unexpected JSON exception", ex);
        }
    }

    /**
     * Calls InitPayFlow on every stored pay component in insertion order; before
     * GenerateAllComponents has added any, it does nothing.
     */
    public void initPayFlow() {
        Iterator<GTPayComponent> itr = mPayComponentList.iterator();
        while (itr.hasNext()) {
            GTPayComponent comp = itr.next();
            if (comp != null) {
                comp.InitPayFlow();
            }
        }
    }

    /**
     * Forwards destroy only to pay components; the other lists are not notified.
     */
    public void onDestroy(){
        Iterator<GTPayComponent> itr = mPayComponentList.iterator();
        while(itr.hasNext()) {
            GTPayComponent comp = itr.next();
            if(comp != null){
                comp.onDestroy();
            }
        }
    }

    /**
     * Forwards the broadcast notice to every pay component in insertion order.
     */
    public void receivedBroadcast(){
        Iterator<GTPayComponent> itr = mPayComponentList.iterator();
        while(itr.hasNext()) {
            GTPayComponent comp = itr.next();
            if(comp != null){
                comp.receivedBroadcast();
            }
        }
    }

    /**
     * Hands the same result to every login, then share, then pay component, in that order,
     * whatever the requestCode; analytics and invite components never receive it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Iterator<GTLoginComponent> itr = mLoginComponentList.iterator();
        while(itr.hasNext()) {
            GTLoginComponent comp = itr.next();
            if(comp != null){
                comp.onActivityResult(requestCode,resultCode,data);
            }
        }

        Iterator<GTShareComponent> itr2 = mShareComponentList.iterator();
        while(itr2.hasNext()) {
            GTShareComponent comp = itr2.next();
            if(comp != null){
                comp.onActivityResult(requestCode,resultCode,data);
            }
        }

        Iterator<GTPayComponent> itr3 = mPayComponentList.iterator();
        while(itr3.hasNext()) {
            GTPayComponent comp = itr3.next();
            if(comp != null){
               comp.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * Returns the answer of the first non-null invite component and consults no others; with an
     * empty list the result is false.
     */
    public boolean handleDeepLink() {
        Iterator<GTInviteComponent> itr3 = mInviteComponentList.iterator();
        while (itr3.hasNext()) {
            GTInviteComponent comp = itr3.next();
            if (comp != null) {
                return comp.handleDeepLink();
            }
        }
        return false;
    }
}
