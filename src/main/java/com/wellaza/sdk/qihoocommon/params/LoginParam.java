/*
 * Login parameters extending the base login params, with setters for a timestamp string, an
 * integer auth flag and a display name.
 */
package com.wellaza.sdk.qihoocommon.params;

import com.wellaza.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

public class LoginParam extends BaseLoginParams {

    private String  ts          = null;
    /**
     * Stays 0 until setIsAuth is called.
     */
    private int		isAuth		= 0;
    private String displayName = null;

    public void setTs(String ts) {
        this.ts = ts;
    }

	public void setDisplayName(String name) {
		this.displayName = name;
	}
    public void setIsAuth(int flag) {
        this.isAuth = flag;
    }

    /**
     * Returns the incoming map unchanged, adding no entries.
     */
    @Override
    protected HashMap<String, String> addExtraParams(HashMap<String, String> params) {

        return params;
    }
}
