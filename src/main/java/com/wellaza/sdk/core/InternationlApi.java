package com.wellaza.sdk.core;

import com.wellaza.sdk.core.openApi.DDSdk;

/**
 * Optional API of international channels, given by DDSdk.ddOpenInternationalApi().
 */
public interface InternationlApi {

    void setSDKLanguage(DDSdk.Languages language);
}
