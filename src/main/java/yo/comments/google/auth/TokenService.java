/*
 * Declares one POST to token under the client's base URL, with caller-supplied headers and a raw
 * string body.
 */
package yo.comments.google.auth;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import yo.comments.google.api.model.TokenResponse;

public interface TokenService {
	@POST("token")
	Call<TokenResponse> fetchToken(@HeaderMap Map<String, String> headers, @Body String body);
}
