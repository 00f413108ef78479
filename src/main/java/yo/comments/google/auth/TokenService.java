package yo.comments.google.auth;

import java.util.Map;

import retrofit2.d;
import retrofit2.z.j_2;
import retrofit2.z.o_2;

import yo.comments.google.api.model.TokenResponse;

public interface TokenService {
	/**
	 * Posts to "token" relative to the base URL; headers and the raw form body are supplied by the
	 * caller.
	 */
	@o_2("token")
	d<TokenResponse> fetchToken(@j_2 Map<String, String> headers, @retrofit2.z.a String body);
}
