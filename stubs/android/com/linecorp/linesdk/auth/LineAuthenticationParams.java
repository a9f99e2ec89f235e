/* Stand-in for the LINE SDK's LineAuthenticationParams: the scopes asked for. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams {

    private final List<Scope> scopes = new ArrayList<Scope>();

    public List<Scope> getScopes() {
        return scopes;
    }

    public static class Builder {
        private final LineAuthenticationParams params = new LineAuthenticationParams();

        public Builder scopes(List<Scope> scopes) {
            // This stub adds to the list, where the LINE SDK's builder replaces it with the one
            // given.
            params.scopes.addAll(scopes);
            return this;
        }

        public LineAuthenticationParams build() {
            return params;
        }
    }
}
