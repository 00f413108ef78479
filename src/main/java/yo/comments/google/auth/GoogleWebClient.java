package yo.comments.google.auth;

import java.io.IOException;
import java.util.Map;

import kotlin.o_2;
import kotlin.r;
import kotlin.t.d0;
import kotlin.x.d.q_2;

import kotlinx.serialization.r.l_2;

import m.v;

import common.log.Log;

import retrofit2.s;
import retrofit2.t;
import retrofit2.y.b.k_2;

import rs.lib.mp.network.HttpClientProvider;

import yo.comments.google.api.model.TokenResponse;

/**
 * Wraps the OAuth token endpoint; one Retrofit service is built per instance and reused for every
 * request.
 */
public final class GoogleWebClient {
	private final TokenService tokenService;
	public GoogleWebClient() {
		kotlinx.serialization.r.a json = l_2.b(null, (receiver) -> {
			receiver.d(true);
			receiver.f(true);
			return r.a;
		}, 1, null);
		v mediaType = v.c("application/json");
		t.b retrofitBuilder = new t.b();
		// The shared HTTP client from the provider carries whatever settings it has; this class
		// adds none of its own.
		retrofitBuilder.f(HttpClientProvider.getClient());
		retrofitBuilder.b("https://oauth2.googleapis.com/");
		retrofitBuilder.a(k_2.f());
		q_2.e(mediaType, "mediaType");
		retrofitBuilder.a(f.b.a.a.a.a.c.a(json, mediaType));
		TokenService retrofitService = retrofitBuilder.d().b(TokenService.class);
		q_2.e(retrofitService, "retrofit.create(WebService::class.java)");
		tokenService = retrofitService;
	}
	
	/**
	 * Returns null on any non-success status or empty body; only network failures propagate as
	 * IOException.
	 */
	public final TokenResponse requestToken(String clientId, String clientSecret, String codeHex) throws IOException {
		q_2.f(clientId, "clientId");
		q_2.f(clientSecret, "clientSecret");
		q_2.f(codeHex, "code");
		String code = "code=" + codeHex;
		String client_id = "client_id=" + clientId;
		String client_secret = "client_secret=" + clientSecret;
		// The form body is concatenated without URL-encoding, so values containing '&', '=' or
		// spaces would corrupt the parameters.
		String s = code + "&" + client_id + "&redirect_url=&" + "grant_type=authorization_code" + "&" + client_secret;
		q_2.e(s, "sb.toString()");
		Map<String, String> map = d0.g(o_2.a("Content-Type", "application/x-www-form-urlencoded"), o_2.a("Accept", "application/json"));
		s<TokenResponse> response = tokenService.fetchToken(map, s).execute();
		Log.log("GoogleWebClient", "token: reponse code=" + response.b());
		q_2.e(response, "response");
		if (!response.e()) {
			m.d0 errorBody = response.d();
			if (errorBody != null) {
				Log.log("GoogleWebClient", "token: error " + errorBody.Z());
			}
			return null;
		}
		TokenResponse body = response.a();
		if (body != null) {
			q_2.e(body, "response.body() ?: return null");
			return body;
		}
		return null;
	}
}
