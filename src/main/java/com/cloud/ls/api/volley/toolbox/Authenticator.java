package com.cloud.ls.api.volley.toolbox;

import com.android.volley.AuthFailureError;

/** An interface for retrieving auth tokens. */
public interface Authenticator {
    /** Synchronously retrieves an authentication token. */
    public String getAuthToken() throws AuthFailureError;

    /** Invalidates the provided auth token. */
    public void invalidateAuthToken(String authToken);
}
