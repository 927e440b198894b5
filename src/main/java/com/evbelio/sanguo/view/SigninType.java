/*
 * Login channels; ordinals 0–3 are persisted and compared, so their order matters.
 */
package com.evbelio.sanguo.view;

enum SigninType {
	unknow_value, google_play, facebook, wechat
}
