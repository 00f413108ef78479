/*
 * Exchanges an OAuth authorization code for tokens at Google's token endpoint through a Retrofit
 * service. The constructor wires the shared HTTP client, a base URL from ServerConfig and two
 * converters once. requestToken then sends a hand-built form body synchronously. It returns the
 * parsed TokenResponse, or null when the server refuses or sends no body.
 */
package yo.comments.google.auth;

import java.io.IOException;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import common.core.Log;

import platform.model.server.api.config.ServerConfig;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rs.lib.mp.network.HttpClientProvider;

import yo.comments.google.api.model.TokenResponse;

public final class GoogleWebClient {
	private final TokenService tokenService;
	public GoogleWebClient() {
		// Unknown fields in the token JSON are skipped and loose syntax is accepted, so extra
		// server fields don't break decoding.
		Json json = JsonKt.Json(Json.Default, (receiver) -> {
			receiver.setIgnoreUnknownKeys(true);
			receiver.setLenient(true);
			return Unit.INSTANCE;
		});
		MediaType mediaType = MediaType.get("application/json");
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		retrofitBuilder.client(HttpClientProvider.getClient());
		retrofitBuilder.baseUrl(ServerConfig.address("https://oauth2.googleapis.com/", "google/"));
		// Retrofit asks factories in order: this one turns the String request body into plain
		// text, leaving JSON decoding of TokenResponse to the kotlinx factory added next.
		retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
		Intrinsics.checkNotNullExpressionValue(mediaType, "mediaType");
		retrofitBuilder.addConverterFactory(KotlinSerializationConverterFactory.create(json, mediaType));
		TokenService retrofitService = retrofitBuilder.build().create(TokenService.class);
		Intrinsics.checkNotNullExpressionValue(retrofitService, "retrofit.create(WebService::class.java)");
		tokenService = retrofitService;
	}
	
	public final TokenResponse requestToken(String clientId, String clientSecret, String codeHex) throws IOException {
		Intrinsics.checkNotNullParameter(clientId, "clientId");
		Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
		Intrinsics.checkNotNullParameter(codeHex, "code");
		String code = "code=" + codeHex;
		String client_id = "client_id=" + clientId;
		String client_secret = "client_secret=" + clientSecret;
		// E.g. codeHex abc, clientId id and clientSecret s give
		// code=abc&client_id=id&redirect_uri=&grant_type=authorization_code&client_secret=s.
		String s = code + "&" + client_id + "&redirect_uri=&" + "grant_type=authorization_code" + "&" + client_secret;
		Intrinsics.checkNotNullExpressionValue(s, "sb.toString()");
		Map<String, String> map = MapsKt.mapOf(TuplesKt.to("Content-Type", "application/x-www-form-urlencoded"), TuplesKt.to("Accept", "application/json"));
		// execute blocks the calling thread, and network failures reach the caller as IOException.
		Response<TokenResponse> response = tokenService.fetchToken(map, s).execute();
		Log.log("GoogleWebClient", "token: reponse code=" + response.code());
		Intrinsics.checkNotNullExpressionValue(response, "response");
		if (!response.isSuccessful()) {
			ResponseBody errorBody = response.errorBody();
			if (errorBody != null) {
				Log.log("GoogleWebClient", "token: error " + errorBody.string());
			}
			// A non-2xx status is logged with its error body and yields null rather than an
			// exception.
			return null;
		}
		TokenResponse body = response.body();
		if (body != null) {
			Intrinsics.checkNotNullExpressionValue(body, "response.body() ?: return null");
			return body;
		}
		return null;
	}
}
